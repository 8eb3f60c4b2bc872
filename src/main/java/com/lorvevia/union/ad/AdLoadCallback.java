package com.lorvevia.union.ad;

public interface AdLoadCallback {

}
