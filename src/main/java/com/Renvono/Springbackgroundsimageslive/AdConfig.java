package com.Renvono.Springbackgroundsimageslive;

/**
 * The ad config: cached as JSON under "realtime" and stored on the server as RemoteState.never.
 * The deprived fields hold placement rules in the form that PlacementRule reads.
 */
public class AdConfig {

    public long mention;
    public long kerr;
    public long pyaremohan;
    public long albania;
    public long expert;
    public String jeanne;
    public String lack;
    public String porsche;
    public String brit;
    public String deprived11;
    public String deprived12;
    public String deprived21;
    public String deprived22;
    public String deprived31;
    public String deprived32;
    public String deprived41;
    public String deprived42;

    public AdConfig() {
    }
}
