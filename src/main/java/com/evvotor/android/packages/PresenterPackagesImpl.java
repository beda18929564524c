/*
 * Runs the presenter side of buying a package through Google Play billing and of refreshing the
 * package list with store prices. A purchase starts with a server check of the user's anonymity
 * status, goes through billing setup, an inventory query and the purchase flow, then server
 * verification and consumption of the purchase. Each async chain is added to one shared
 * CompositeSubscription and reports back to the ViewPackages view on the main thread. The one
 * NemoPurchaseApi field is replaced at the start of each billing chain and disposed when the chain
 * ends, and activity results reach billing only while it is set.
 */
package com.evvotor.android.packages;

import android.app.Activity;
import android.content.Intent;

import com.evvotor.android.App;
import com.evvotor.android.analytics.errors.EventPlatformError;
import com.evvotor.android.analytics.payment.EventPaymentAttempt;
import com.evvotor.android.analytics.payment.EventPaymentComplete;
import com.evvotor.android.analytics.payment.EventPaymentFailure;
import com.evvotor.android.api.ApiErrorThrowable;
import com.evvotor.android.api.NemoApi;
import com.evvotor.android.api.NemoUrl;
import com.evvotor.android.api.models.Packages;
import com.evvotor.android.api.models.Product;
import com.evvotor.android.api.models.PurchaseVerifyData;
import com.evvotor.android.api.models.Result;
import com.evvotor.android.api.models.UserStatus;
import com.evvotor.android.googleinapputils.IabHelper;
import com.evvotor.android.googleinapputils.IabResult;
import com.evvotor.android.googleinapputils.Inventory;
import com.evvotor.android.googleinapputils.NemoPurchaseApi;
import com.evvotor.android.googleinapputils.Purchase;
import com.evvotor.android.googleinapputils.SkuDetails;
import com.evvotor.tv.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Owns at most one billing helper at a time, so a new purchase or price lookup disposes whatever
 * helper an earlier chain left behind.
 */
public class PresenterPackagesImpl implements PresenterPackages {

    public static final String LOG_PURCHASE = "PURCHASE ";
    private static final String TAG = "PresenterPackagesImpl";
    /**
     * Both fields are read from App when the presenter is built, so later changes to App.nemoApi
     * do not reach an existing presenter.
     */
    public  NemoApi        nemoApi        = App.nemoApi;
    public  App            app            = App.getInstance();

    private ViewPackages mainView;

    /**
     * Null outside a running billing chain. destroyNemoPurchaseApi nulls it, and
     * handleActivityResult checks it before forwarding.
     */
    private NemoPurchaseApi    nemoPurchaseApi;
    /**
     * Created lazily by each entry point and created again if it has been unsubscribed, so chains
     * added later are not dropped.
     */
    private CompositeSubscription compositeSubscription;

    public PresenterPackagesImpl(ViewPackages _mainView) {

        this.mainView = _mainView;
    }

    @Override
    public void startPurchaseFlow(final Activity activity,
                                  final String googleSkuId) {

        if (compositeSubscription == null || compositeSubscription.isUnsubscribed())
            compositeSubscription = new CompositeSubscription();

        compositeSubscription.add(
                nemoApi.getUserAnonymityStatus()
                        .subscribeOn(
                                Schedulers.computation())
                        .observeOn(
                                AndroidSchedulers.mainThread())
                        .subscribe(new Action1<UserStatus>() {
                                       @Override
                                       public void call(UserStatus token) {

                                           // Anonymous users are sent to registration and no
                                           // billing work starts. Any other status goes straight
                                           // to launchPurchase.
                                           if (token.user_status.equals("anonymous")) {
                                               mainView.showRegisterDialog();
                                               App.log(LOG_PURCHASE, "goto add login page");
                                           } else {
                                               App.log(LOG_PURCHASE, "launch purchase");
                                               launchPurchase(activity, googleSkuId);
                                           }
                                       }
                                   },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {

                                        // Only ApiErrorThrowable carries a code for the analytics
                                        // event. Every error, of any type, still goes to
                                        // handleError and the log.
                                        if (throwable instanceof ApiErrorThrowable) {

                                            ApiErrorThrowable ex = (ApiErrorThrowable) throwable;
                                            app.registerEvent(new EventPlatformError(ex.getCode(),ex.getMessage()));
                                        }

                                        App.handleError(throwable);

                                        App.log(throwable);
                                    }
                                }));
    }

    public void launchPurchase(final Activity activity,
                               final String googleSkuId) {

        // Disposes the previous helper before creating a new one, so two billing connections are
        // never open through this field.
        if (nemoPurchaseApi != null) destroyNemoPurchaseApi();

        nemoPurchaseApi = new NemoPurchaseApi(app.getApplicationContext());

        if (compositeSubscription == null || compositeSubscription.isUnsubscribed()) {
            compositeSubscription = new CompositeSubscription();
        }

        compositeSubscription.add(nemoPurchaseApi.setup()
                .flatMap(new Func1<Boolean, Single<Inventory>>() {
                    @Override
                    public Single<Inventory> call(final Boolean setupResult) {

                        // The inventory query covers just the one SKU being bought.
                        List<String> moreSku = new ArrayList<>();
                        moreSku.add(googleSkuId);
                        return nemoPurchaseApi.queryInventory(moreSku);
                    }
                })
                .map(new Func1<Inventory, Inventory>() {
                    @Override
                    public Inventory call(Inventory inventory) {

                        // Throwing inside map ends the chain, and the error handler below shows
                        // the error dialog and disposes the helper, so a SKU unknown to the store
                        // never reaches the purchase flow.
                        if (!inventory.hasDetails(googleSkuId)) {
                            throw new Error("there are no so Sku in google play");
                        }

                        return inventory;
                    }
                })
                .subscribe(new Action1<Inventory>() {
                    @Override
                    public void call(final Inventory inventory) {

                        final SkuDetails skuDetails = inventory.getSkuDetails(googleSkuId);

                        // If the store already reports this SKU as owned, the purchase flow is
                        // skipped and the existing purchase goes straight to server verification
                        // and consumption.
                        if (inventory.hasPurchase(googleSkuId)) {

                            App.log(LOG_PURCHASE, "has purchase");

                            Purchase purchase = inventory.getPurchase(googleSkuId);

                            Product product = new Product();
                            product.google_product_id = googleSkuId;
                            // Long division drops the fraction. For example, 2,990,000 micros
                            // becomes 2,990,000 / 1,000,000 = 2, which is stored as "2".
                            product.price = String.valueOf(skuDetails.getPriceAmountMicros() / 1000000);
                            product.currency = skuDetails.getPriceCurrencyCode();

                            List<Product> products = new ArrayList<>();
                            products.add(product);

                            PurchaseVerifyData purchaseVerifyData = new PurchaseVerifyData(
                                    purchase.getOriginalJson(),
                                    purchase.getSignature(),
                                    products);

                            veryfyPayment(purchaseVerifyData, purchase);
                        } else {

                            App.log(LOG_PURCHASE, "hasn't purchase");
                            // The result of this flow arrives through handleActivityResult, which
                            // forwards it only while nemoPurchaseApi is still this instance.
                            nemoPurchaseApi.launchPurchaseFlow(googleSkuId,
                                    activity,
                                    new IabHelper.OnIabPurchaseFinishedListener() {
                                        @Override
                                        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                                            if (result.isSuccess()) {

                                                Product product = new Product();
                                                product.google_product_id = googleSkuId;
                                                product.price = String.valueOf(skuDetails.getPriceAmountMicros() / 1000000);
                                                product.currency = skuDetails.getPriceCurrencyCode();

                                                List<Product> products = new ArrayList<>();
                                                products.add(product);
                                                PurchaseVerifyData purchaseVerifyData = new PurchaseVerifyData(
                                                        purchase.getOriginalJson(),
                                                        purchase.getSignature(),
                                                        products);

                                                // The payment-attempt event is sent only for a fresh
                                                // purchase, not for the owned-purchase path above.
                                                app.registerEvent(new EventPaymentAttempt(NemoUrl.APP_NAME,
                                                        "verify_google_payment",
                                                        product.price,
                                                        product.currency));

                                                veryfyPayment(purchaseVerifyData, purchase);

                                            } else if (result.getResponse() == 5 ||
                                                    result.getResponse() == 1 ||
                                                    result.getResponse() == -1005) {

                                                // these response codes end the flow without an error dialog
                                                destroyNemoPurchaseApi();
                                            } else {

                                                // Every other failure code shows the generic
                                                // activation error before disposing the helper.
                                                mainView.showErrorDialog(app.getString(R.string.package_activate_error));
                                                destroyNemoPurchaseApi();
                                            }
                                        }
                                    });
                        }
                    }
                },
                        new Action1<Throwable>() {
                            // Catches setup failures, inventory query failures and the missing-SKU
                            // error thrown in map.
                            @Override
                            public void call(Throwable throwable) {
                                mainView.showErrorDialog(app.getString(R.string.package_activate_error));
                                App.log(LOG_PURCHASE, throwable);
                                destroyNemoPurchaseApi();
                            }
                        }));
    }

    @Override
    public void veryfyPayment(final PurchaseVerifyData purchaseVerifyData,
                              final Purchase purchase) {

        if (compositeSubscription == null || compositeSubscription.isUnsubscribed())
            compositeSubscription = new CompositeSubscription();

        // Sends the store's purchase JSON, its signature and the single product entry to the
        // server for verification.
        compositeSubscription.add(nemoApi.verifyGooglePayment(
                purchaseVerifyData.getPurchase_data(),
                purchaseVerifyData.getData_signature(),
                purchaseVerifyData.getProducts())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Result, Observable<Purchase>>() {
                    @Override
                    public Observable<Purchase> call(Result result) {
                        // The Result value is not inspected. Any emitted result leads to consuming
                        // the purchase, while a failed verification skips consumption and goes to
                        // the error handler.
                        return nemoPurchaseApi.consumePurchase(purchase).toObservable();
                    }
                })
                .subscribe(new Action1<Purchase>() {
                    @Override
                    public void call(Purchase ignore) {

                        // Reached only after both server verification and consumption have
                        // succeeded.
                        mainView.showSuccessDialog(app.getString(R.string.package_has_been_activated_sussessfully));
                        App.log(LOG_PURCHASE, "tariff has been bought");
                        // The size check keeps get(0) from failing on an empty product list, in
                        // which case no completion event is sent.
                        if(purchaseVerifyData.getProducts().size() > 0)
                        app.registerEvent(new EventPaymentComplete(NemoUrl.APP_NAME, "verify_google_payment",
                                purchaseVerifyData.getProducts().get(0).price,
                                purchaseVerifyData.getProducts().get(0).currency));
                        destroyNemoPurchaseApi();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                        // Handles a failure of either verification or consumption. It shows the
                        // error, records a failure event if a product exists, and disposes the
                        // helper.
                        mainView.showErrorDialog(app.getString(R.string.package_activate_error));
                        if(purchaseVerifyData.getProducts().size() > 0)
                        app.registerEvent(new EventPaymentFailure(NemoUrl.APP_NAME, "verify_google_payment",
                                purchaseVerifyData.getProducts().get(0).price,
                                purchaseVerifyData.getProducts().get(0).currency,
                                "Failure"));

                        App.log(LOG_PURCHASE, throwable);
                        destroyNemoPurchaseApi();
                    }
                })
        );
    }

    @Override
    public boolean handleActivityResult(int requestCode,
                                        int resultCode,
                                        Intent data) {
        // Returns false when no helper is alive, so the caller can treat the activity result as
        // its own.
        boolean ret = false;
        if (nemoPurchaseApi != null) {
            ret = nemoPurchaseApi.handleActivityResult(requestCode, resultCode, data);
        }
        return ret;
    }

    @Override
    public void refreshPackages(final long  tariffId) {

        if (compositeSubscription == null || compositeSubscription.isUnsubscribed()) {
            compositeSubscription = new CompositeSubscription();
        }

        compositeSubscription.add(nemoApi.listTarifs()
                .subscribeOn(
                        Schedulers.computation())
                .observeOn(
                        AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Packages>>() {
                               @Override
                               public void call(List<Packages> packages) {
                                   // Replaces the contents of the shared App.packages list in
                                   // place, so holders of that list see the new entries.
                                   App.packages.clear();
                                   App.packages.addAll(packages);
                                   // Only the first package whose id equals tariffId starts a
                                   // price lookup. If none matches, no prices are fetched and
                                   // updateTariff is not called.
                                   for (Packages iPackages : packages){
                                       if(iPackages.id ==  tariffId) {

                                           trySetGooglePlayPrice(iPackages);
                                           break;
                                       }
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                                if(throwable instanceof ApiErrorThrowable){
                                    ApiErrorThrowable ex = (ApiErrorThrowable) throwable;
                                    app.registerEvent(new EventPlatformError(ex.getCode(),ex.getMessage()));
                                }

                                App.log(throwable);
                                App.handleError(throwable);
                            }
                        }));
    }

    /**
     * Safe to call repeatedly: after the first call the field is null and only the log line runs.
     */
    private void destroyNemoPurchaseApi() {

        App.log(LOG_PURCHASE, "destroy Nemo Purchase Api");

        if (nemoPurchaseApi != null) {
            nemoPurchaseApi.dispose();
            nemoPurchaseApi = null;
        }
    }

    @Override
    public void onDestroy() {

        // Only the billing helper is released here.
        destroyNemoPurchaseApi();
    }

    private void trySetGooglePlayPrice(final Packages pack) {

        App.log(TAG, "try Set Google Play Price");
        if (nemoPurchaseApi != null) {
            destroyNemoPurchaseApi();
        }

        // The application instance serves as the context for the price-lookup helper.
        nemoPurchaseApi = new NemoPurchaseApi(App.getInstance());

        // Relies on compositeSubscription being ready, as refreshPackages makes sure before
        // calling this method.
        compositeSubscription.add(nemoPurchaseApi.setup()
                .subscribeOn(
                        Schedulers.computation())
                .observeOn(
                        AndroidSchedulers.mainThread())
                .flatMap(new Func1<Boolean, Single<Inventory>>() {
                    @Override
                    public Single<Inventory> call(Boolean setupSuccess) {

                        // A false setup result becomes an error, so the inventory query is never
                        // attempted.
                        if (!setupSuccess)
                            throw (new Error("setup error"));
                        List<String> moreSku = new ArrayList<>();
                        List<Packages> packages = App.packages;
                        if (packages == null || packages.isEmpty()) {
                            throw (new Error("packages null or empty"));
                        }

                        // Queries the SKUs of all cached packages in one call, not just the
                        // selected one.
                        for (Packages p : packages) {
                            moreSku.add(p.google_product_id);
                        }
                        return nemoPurchaseApi.queryInventory(moreSku);
                    }
                })
                .map(new Func1<Inventory, List<Packages>>() {
                    @Override
                    public List<Packages> call(Inventory inventory) {

                        // The new list shares the Packages objects with App.packages, so setting
                        // p.price below also updates the cached objects and pack.
                        List<Packages> packages = new ArrayList<>(App.packages);

                        if (packages == null || packages.isEmpty()) {
                            throw (new Error("packages null or empty"));
                        }

                        if (inventory != null) {

                            for (Packages p : packages) {

                                if (inventory.hasDetails(p.google_product_id)) {
                                    SkuDetails sku = inventory.getSkuDetails(p.google_product_id);

                                    // Stores whole units. For example, 149,000,000 micros becomes
                                    // 149. Packages the store does not know keep their server
                                    // price.
                                    p.price = sku.getPriceAmountMicros() / 1000000;
                                }
                            }
                        }
                        return packages;
                    }
                })
                .toObservable()
                .finallyDo(new Action0() {
                    @Override
                    public void call() {

                        App.log(TAG, "update packages info in view");
                        mainView.updateTariff(pack);
                    }
                })
                .subscribe(new Action1<List<Packages>>() {
                               @Override
                               public void call(List<Packages> packages) {

                                   // Puts the same objects back into the shared list, now carrying
                                   // their updated prices.
                                   App.packages.clear();
                                   App.packages.addAll(packages);
                                   App.log(TAG, "update google play prices for packages");
                                   destroyNemoPurchaseApi();
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                App.log(TAG, "can't download google play prices " + throwable.getMessage());
                                // Price-lookup failures are only logged, with no dialog, and the
                                // helper is disposed.
                                destroyNemoPurchaseApi();
                            }
                        }));
    }
}
