package com.qq.e.comm.pi;

/** Plain stand-in for the GDT ad SDK's ad data; no ad exists here, so nothing implements it. */
public interface AdData {

    int getAdPatternType();

    boolean equalsAdData(AdData other);
}
