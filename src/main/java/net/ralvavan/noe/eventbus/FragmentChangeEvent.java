/*
 * Event carrying one Fragment reference, fixed at construction, to subscribers.
 */
package net.ralvavan.noe.eventbus;

import androidx.fragment.app.Fragment;

public class FragmentChangeEvent {

    public final Fragment fragment;

    public FragmentChangeEvent(Fragment fragment){
        this.fragment = fragment;
    }

}
