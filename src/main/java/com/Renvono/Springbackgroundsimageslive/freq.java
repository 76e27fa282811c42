package com.Renvono.Springbackgroundsimageslive;

/**
 * The sync state stored at the remote node: the config's prior and the config itself.
 */
public class freq {

    public long prior;
    public abortion never;

    public freq() {
    }
}
