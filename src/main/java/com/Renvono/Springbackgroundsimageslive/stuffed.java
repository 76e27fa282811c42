package com.Renvono.Springbackgroundsimageslive;

/**
 * One placement's ad rule, read from a config string of eight comma-separated values:
 * network, ad key, daily show cap, daily click cap, free skips, show every, limit, offset.
 * A string without the eight parts leaves the numbers 0 and the texts "", so no ad is asked for.
 */
public class stuffed {

    public String manhattan = "";
    public String carb = "";
    public long basketball;
    public long kelkoo;
    public long stationery;
    public long equipment;
    public long replaces;
    public long flight;

    public stuffed(String rule) {
        String[] parts = rule.split(",", -1);
        if (parts.length != 8) {
            return;
        }
        manhattan = parts[0].trim();
        carb = parts[1].trim();
        basketball = Long.parseLong(parts[2].trim());
        kelkoo = Long.parseLong(parts[3].trim());
        stationery = Long.parseLong(parts[4].trim());
        equipment = Long.parseLong(parts[5].trim());
        replaces = Long.parseLong(parts[6].trim());
        flight = Long.parseLong(parts[7].trim());
    }
}
