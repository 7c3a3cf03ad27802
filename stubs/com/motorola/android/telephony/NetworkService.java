// Stand-in for the telephony network service's interface, which can't be had. Each request is
// answered through the callbacks registered with the AT-command service.
package com.motorola.android.telephony;

public interface NetworkService {
    void AtcQueryAPN();

    void AtcEditAPN(int index, String apn, String enabled, String type, int time);

    void AtcQueryMRU();

    void AtcEditMRU(int entry, String rat, int band, int channel);

    void AtcClearMRU();
}
