package com.Renvono.Springbackgroundsimageslive;

/**
 * The sync state stored at the remote node: the config's prior and the config itself.
 */
public class RemoteState {

    public long prior;
    public AdConfig never;

    public RemoteState() {
    }
}
