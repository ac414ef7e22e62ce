// Stand-in for Huawei IAP (not the real library): answers product queries from the store that Iap holds.
package com.huawei.hms.iap;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;

import java.util.ArrayList;
import java.util.List;

public class IapClient {

    IapClient() {
    }

    /** The known products of the request's ids and price type. */
    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> found = new ArrayList<>();
        synchronized (Iap.class) {
            for (ProductInfo product : Iap.products) {
                if (product.getPriceType() == req.getPriceType() && req.getProductIds().contains(product.getProductId())) {
                    found.add(product);
                }
            }
        }
        // This always succeeds. Huawei's call can fail, for example without a network.
        return new Task<>(new ProductInfoResult(found));
    }
}
