// Stand-in for Huawei IAP (not the real library): the entry point, and the store's products, none until a test adds one.
package com.huawei.hms.iap;

import android.app.Activity;

import com.huawei.hms.iap.entity.ProductInfo;

import java.util.ArrayList;
import java.util.List;

public class Iap {
    static final List<ProductInfo> products = new ArrayList<>();

    public static IapClient getIapClient(Activity activity) {
        // The activity is ignored, so all clients share the static product list.
        return new IapClient();
    }

    /** Test only: makes a product known to the store. */
    public static synchronized void addProduct(ProductInfo product) {
        products.add(product);
    }

    /** Test only: empties the store. */
    public static synchronized void reset() {
        products.clear();
    }
}
