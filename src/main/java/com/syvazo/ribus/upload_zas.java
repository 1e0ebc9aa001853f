package com.syvazo.ribus;

/**
 * Sends RiBUS/zas.txt, the traffic-jam list, the same way upload_bak sends bak.txt.
 */
public class upload_zas extends upload_bak {
    public upload_zas() {
        super("zas.txt");
    }
}
