package com.pelrivel.checkoutmodule.billingrepo.localdb;

import com.android.billingclient.api.Purchase;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.List;

/**
 * A purchase is serialized as its two string fields joined by "|".
 */
public final class PurchaseCodec {
    /**
     * Splits on '|' and rebuilds the purchase from the first two pieces; input with no '|' gives
     * one piece and fails on the second index.
     */
    public final Purchase decode(String data) {
        try {
            Intrinsics.checkNotNullParameter(data, "data");
            List<String> parts = StringsKt.split(data, new char[]{'|'}, false, 0);
            return new Purchase(parts.get(0), parts.get(1));
        } catch (Throwable th) {
            // Any failure, including an index error from a short input, propagates unchanged to
            // the caller.
            throw sneakyThrow(th);
        }
    }

    public final String encode(Purchase purchase) {
        Intrinsics.checkNotNullParameter(purchase, "purchase");
        // Round-trips with decode only while neither field contains '|', since decode keeps just
        // the first two pieces.
        return purchase.getOriginalJson() + '|' + purchase.getSignature();
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
