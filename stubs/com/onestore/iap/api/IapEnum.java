// Stand-in for ONE store IAP's IapEnum: holds the product type names.
package com.onestore.iap.api;

public class IapEnum {

    public enum ProductType {
        IN_APP("inapp"), AUTO("auto"), ALL("all");

        private final String type;

        ProductType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
