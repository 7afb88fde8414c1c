// Stand-in for Huawei Update SDK ApkUpgradeInfo: marks an available update in an intent extra.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
}
