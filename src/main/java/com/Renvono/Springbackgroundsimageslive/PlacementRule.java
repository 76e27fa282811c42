package com.Renvono.Springbackgroundsimageslive;

/**
 * One placement's ad rule, read from a config string of eight comma-separated values:
 * network, ad key, daily show cap, daily click cap, free skips, show every, limit, offset.
 * A string without the eight parts leaves the numbers 0 and the texts "", so no ad is asked for.
 */
public class PlacementRule {

    public String network = "";
    public String adKey = "";
    public long showCap;
    public long clickCap;
    public long freeSkips;
    public long showEvery;
    public long limit;
    public long offset;

    public PlacementRule(String rule) {
        String[] parts = rule.split(",", -1);
        if (parts.length != 8) {
            return;
        }
        network = parts[0].trim();
        adKey = parts[1].trim();
        showCap = Long.parseLong(parts[2].trim());
        clickCap = Long.parseLong(parts[3].trim());
        freeSkips = Long.parseLong(parts[4].trim());
        showEvery = Long.parseLong(parts[5].trim());
        limit = Long.parseLong(parts[6].trim());
        offset = Long.parseLong(parts[7].trim());
    }
}
