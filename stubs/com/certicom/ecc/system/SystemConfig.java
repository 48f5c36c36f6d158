/*
 * Stand-in for the Certicom provider's shared configuration, which no registry serves: one
 * shared instance that keeps the curve, conformance, point compression and format it is given.
 * The BouncyCastle-backed provider beside it reads the curve from the key itself.
 */
package com.certicom.ecc.system;

public final class SystemConfig
{
    private static final SystemConfig CONFIG = new SystemConfig();

    private String curve;
    private int conformance;
    private int ptCompression;
    private int format;

    public static SystemConfig getConfig()
    {
        return CONFIG;
    }

    public void setCurve(String curve)
    {
        this.curve = curve;
    }

    public void setConformance(int conformance)
    {
        this.conformance = conformance;
    }

    public void setPtCompression(int ptCompression)
    {
        this.ptCompression = ptCompression;
    }

    public void setFormat(int format)
    {
        this.format = format;
    }
}
