// Stand-in for BDAbstractLocationListener of the Baidu location SDK (com.baidu.location, not served by any registry).
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
