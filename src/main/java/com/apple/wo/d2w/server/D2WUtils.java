/*
 * Static helpers for display values. One turns a percent-code date format into a readable sample
 * string. The other two scale a hex RGB colour up or down, and both call a shared private routine
 * that scales each channel separately.
 */
package com.apple.wo.d2w.server;

public class D2WUtils {

    /**
     * Scans left to right, with each step looking at the next two characters. For example,
     * "%d/%m/%Y" becomes "DD/MM/YYYY", and "%%" becomes a literal "%". An empty format returns an
     * empty string.
     */
    public static String readableDateFormatDescription(String format)
    {
        StringBuffer b = new StringBuffer();

        for (int i = 0; i < format.length(); ){
            // The two-character window fits only while at least two characters remain, so a
            // trailing single character goes to the else branch.
            if(i + 2 <= format.length()){
                String subString = format.substring(i, i+2);

                if(subString.equals("%%")){
                    b.append("%");
                    i += 2;
                    continue;
                }

                if(subString.equals("%a")){
                    b.append("Mon");
                    i += 2;
                    continue;
                }

                if(subString.equals("%A")){
                    b.append("Monday");
                    i += 2;
                    continue;
                }

                if(subString.equals("%b")){
                    b.append("Apr");
                    i += 2;
                    continue;
                }

                if(subString.equals("%B")){
                    b.append("April");
                    i += 2;
                    continue;
                }

                if(subString.equals("%d")){
                    b.append("DD");
                    i += 2;
                    continue;
                }

                if(subString.equals("%H")){
                    b.append("(24)HH");
                    i += 2;
                    continue;
                }

                if(subString.equals("%I")){
                    b.append("(12)HH");
                    i += 2;
                    continue;
                }

                if(subString.equals("%m")){
                    b.append("MM");
                    i += 2;
                    continue;
                }

                // Minutes and months both produce "MM", so the output cannot tell them apart.
                if(subString.equals("%M")){
                    b.append("MM");
                    i += 2;
                    continue;
                }

                if(subString.equals("%p")){
                    b.append("PM");
                    i += 2;
                    continue;
                }

                if(subString.equals("%S")){
                    b.append("SS");
                    i += 2;
                    continue;
                }

                if(subString.equals("%y")){
                    b.append("YY");
                    i += 2;
                    continue;
                }

                if(subString.equals("%Y")){
                    b.append("YYYY");
                    i += 2;
                    continue;
                }

                if(subString.equals("%Z")){
                    b.append("PDT");
                    i += 2;
                    continue;
                }

                if(subString.equals("%z")){
                    b.append("-ZZZZ");
                    i += 2;
                    continue;
                }

                // An unrecognised pair such as "%q" advances by only one character, so "%" is
                // copied here and "q" is copied on the next pass.
                b.append(format.substring(i, i+1));
                i++;
            } else {
                b.append(format.substring(i, i+1));
                i++;
            }
        }
        return b.toString();
    }

    /**
     * Scales each channel by 1.3 and clamps it at ff. For example, "#808080" gives 128*1.3=166.4,
     * which truncates to a6, so the result is "#a6a6a6". The leading '#' is optional.
     */
    public static String lighter(String rgbHexTriplet)
    {
        // An empty string throws at charAt before any parsing happens.
        if (rgbHexTriplet.charAt(0) == '#') {
            rgbHexTriplet = rgbHexTriplet.substring(1);
        }

        // Throws NumberFormatException if the text is not valid hexadecimal.
        int color = Integer.parseInt(rgbHexTriplet, 16);
        int scaled = filterRGB(color, 1.3);

        // keep leading zeros so the result stays a six-digit triplet
        return new StringBuffer("#").append(String.format("%06x", scaled)).toString();
    }

    /**
     * Scales each channel by 0.8. For example, "#808080" gives 128*0.8=102.4, which truncates to
     * 66, so the result is "#666666".
     */
    public static String darker(String rgbHexTriplet)
    {
        if (rgbHexTriplet.charAt(0) == '#') {
            rgbHexTriplet = rgbHexTriplet.substring(1);
        }

        int color = Integer.parseInt(rgbHexTriplet, 16);
        int scaled = filterRGB(color, 0.8);

        // keep leading zeros so the result stays a six-digit triplet
        return new StringBuffer("#").append(String.format("%06x", scaled)).toString();
    }

    /**
     * Each channel is scaled while still in its bit position, so no shifting is needed.
     */
    private static int filterRGB(int color, double factor)
    {
        // The cap at the channel's mask stops a bright channel from carrying into the next byte.
        // For example, 0xc00000*1.3 exceeds 0xff0000 and is clamped to it.
        int r = (int)Math.min((color & 0xff0000) * factor, 0xff0000);
        int g = (int)Math.min((color & 0x00ff00) * factor, 0x00ff00);
        int b = (int)Math.min((color & 0x0000ff) * factor, 0x0000ff);

        // Masking drops the fractional spill into the lower channels' bits, and any bits above the
        // low 24 are kept unchanged.
        return (color & 0xff000000) | r & 0xff0000 | g & 0x00ff00 | b & 0x0000ff;
    }
}
