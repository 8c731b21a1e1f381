// Stand-in for the key-service SDK's AccountCallBack.
package com.ny.key;

/** Receives the key fetched for an app/account. */
public interface AccountCallBack {
    void jishuInfro(String key);
}
