/*
 * Declares no members; GroupChatBiz in the biz package implements it.
 */
package com.norterix.net.microsearchclient.groupchat;

public interface IGroupChatBiz {
}
