// Stand-in for the key-service SDK's AccountCallBack.
package com.ny.key;

/** Stands in for the key-service SDK's callback: receives the key fetched for an app/account. */
public interface AccountCallBack {
    void jishuInfro(String key);
}
