/*
 * Base fragment that prints each lifecycle callback to standard output, so subclasses get a trace
 * of attach, create, view creation, start, resume, pause, stop, destroy and detach without code of
 * their own. Each override calls super first and then prints. The exception is onCreateView, which
 * prints and then returns whatever view the superclass gives.
 */
package com.norterix.net.microsearchclient.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        System.out.println("Fragment+onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("Fragment+onCreate");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        System.out.println("Fragment+onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.out.println("Fragment+onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        System.out.println("Fragment+onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("Fragment+onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("Fragment+onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("Fragment+onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.out.println("Fragment+onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("Fragment+onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Prints the same text as onDestroy, so in the trace detach can only be told apart from
        // destroy by coming after it.
        System.out.println("Fragment+onDestroy");
    }

}
