/*
 * Model for a doctor's reply to a question, with doctor, hospital and flag fields, sent between
 * Android components as a Parcelable. The F_ constants hold key names such as "doc_id" and
 * "hospital_id" for these fields. The string setters accept only digit-only input, and the three
 * *Str methods turn numeric values into strings once and then cache them.
 */
package com.norterix.net.microsearchclient.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class ReplyDetail implements Parcelable {
	public long questId;
	public long replyId;
	public long docId;
	
	/**
	 * String fields start as "" rather than null, but a parcel round trip returns whatever was
	 * written, including null if a field was set to null.
	 */
	public String replyContent = "";
	public String doctorName = "";
	public String hospitalContent = "";
	public long hospitalId;
	public String logo = ""; 
	public String hospitalName = "";
	public String time = "";
	public String doctorHead = "";
	public int doctorType;
	public String good = "";
	public String star = "";
	public String position = "";
	public String answerId = "";
	public String address = "";
	public int authen;
	public long memberId;
	
	public String isPay = "";
	public String isAdvice = "";
	public String isRead = "";
	
	/**
	 * Caches for the *Str methods. They are not written to the parcel, so a recreated copy
	 * recomputes them on first use.
	 */
	private String docIdStr, hosIdStr, docTypeStr;

	public static final Parcelable.Creator<ReplyDetail> CREATOR = new Parcelable.Creator<ReplyDetail>() {

		@Override
		public ReplyDetail[] newArray(int size) {
			return new ReplyDetail[size];
		}

		@Override
		public ReplyDetail createFromParcel(Parcel source) {
			return new ReplyDetail(source);
		}
	};

	public ReplyDetail() {}

	/**
	 * Reads 22 values in the same order and with the same types as writeToParcel. A new field has
	 * to be added at the same position in both methods.
	 */
	public ReplyDetail(Parcel source) {
		questId = source.readLong();
		replyId = source.readLong();
		docId = source.readLong();
		replyContent = source.readString();
		doctorName = source.readString();
		hospitalContent = source.readString();
		hospitalId = source.readLong();
		logo = source.readString();
		hospitalName = source.readString();
		time = source.readString();
		doctorHead = source.readString();
		doctorType = source.readInt();
		good = source.readString();
		star = source.readString();
		position = source.readString();
		answerId = source.readString();
		address = source.readString();
		authen = source.readInt();
		memberId = source.readLong();
		isPay = source.readString();
		isAdvice = source.readString();
		isRead = source.readString();
	}
	
	/**
	 * Accepts only a non-empty, all-digit string: "3" sets doctorType to 3, while "", null, "-1"
	 * or "3.0" leave it unchanged. A digit string beyond int range, such as "9999999999", makes
	 * parseInt throw NumberFormatException.
	 */
	public void setDocType(String type){
		if(!TextUtils.isEmpty(type) && TextUtils.isDigitsOnly(type)){
			doctorType = Integer.parseInt(type);
		}
	}

	public static final String F_QUESTION_ID = "question_id";
	public static final String F_REPLY_ID = "reply_id";
	public static final String F_DOC_ID = "doc_id";
	public static final String F_REPLY_CONTENT = "reply_content"; 
	public static final String F_DOC_TYPE = "doc_type";
	public static final String F_HOSPITAL = "hospital";
	public static final String F_DOC_NAME = "doc_name";
	public static final String F_REPLY_TIME = "reply_time";
	public static final String F_HEAD_THUMB = "head_thumb";
	public static final String F_DOC_HEAD_THUMB = "doc_head_thumbnail";
	public static final String F_GOOD = "good";
	public static final String F_POSITION = "position";
	public static final String F_HOSPITAL_CONTENT = "hospital_content"; 
	public static final String F_HOSPITAL_STAR = "hospital_star"; 
	public static final String F_ANSWER_ID = "answer_id";
	public static final String F_QUESTION_TIME = "question_time";
	public static final String F_HOSPITAL_NAME = "hospital_name";
	public static final String F_HOSPITAL_LOGO = "hospital_logo";
	public static final String F_HOSPITAL_ID = "hospital_id"; 
	public static final String F_DOCTOR_NAME = "doctor_name";
	public static final String F_QUEST_CONTENT = "question_content";
	public static final String F_IS_AUTHEN = "is_authen";
	public static final String F_MEMBER_ID = "member_id";
	public static final String F_IS_PAY = "is_pay";
	public static final String F_IS_ADVICE = "is_advice";
	public static final String F_IS_READ = "is_read";
	
	/**
	 * Same digit-only rule as setDocType, but parsed as a long, so ids up to Long.MAX_VALUE fit.
	 */
	public void setDocId(String id){
		if(!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)){
			docId = Long.parseLong(id);
		}
	}
	
	/**
	 * Converts docId on the first call and returns the cached string afterwards. A docId changed
	 * later, e.g. through setDocId, is not reflected here.
	 */
	public String docIdStr(){
		if(docIdStr == null){
			docIdStr =  String.valueOf(docId);
		}
		return docIdStr;
	}
	
	/**
	 * Same one-time caching as docIdStr, based on hospitalId.
	 */
	public String HosIdStr(){
		if(hosIdStr == null){
			hosIdStr =  String.valueOf(hospitalId);
		}
		return hosIdStr;
	}
	
	/**
	 * Same one-time caching, based on doctorType. Calling setDocType after the first call leaves
	 * the returned string unchanged.
	 */
	public String docTypeStr(){
		if(docTypeStr == null){
			docTypeStr =  String.valueOf(doctorType);
		}
		return docTypeStr;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(questId);
		dest.writeLong(replyId);
		dest.writeLong(docId);
		dest.writeString(replyContent);
		dest.writeString(doctorName);
		dest.writeString(hospitalContent);
		dest.writeLong(hospitalId);
		dest.writeString(logo);
		dest.writeString(hospitalName);
		dest.writeString(time);
		dest.writeString(doctorHead);
		dest.writeInt(doctorType);
		dest.writeString(good);
		dest.writeString(star);
		dest.writeString(position);
		dest.writeString(answerId);
		dest.writeString(address);
		dest.writeInt(authen);
		dest.writeLong(memberId);
		dest.writeString(isPay);
		dest.writeString(isAdvice);
		dest.writeString(isRead);
	}
}
