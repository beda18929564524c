/*
 * Runs the splash screen's startup loading: an optional promo action, then the channel categories,
 * then the tariff packages and their store prices, and then it tells the view to open the main
 * activity. Each step starts from the end of the one before it. Categories load after the actions
 * step (unless a promo is shown) or after an activation. Packages load after categories whether
 * that load succeeded or failed, and prices load only after packages succeed. Results go into the
 * shared static lists App.categories and App.packages, and all requests live in one
 * CompositeSubscription that onPause cancels and later calls recreate.
 */
package com.evvotor.android.launch;

import com.evvotor.android.App;
import com.evvotor.android.analytics.errors.EventPlatformError;
import com.evvotor.android.analytics.errors.EventPromoError;
import com.evvotor.android.analytics.promo.EventPromoActivated;
import com.evvotor.android.api.ApiErrorThrowable;
import com.evvotor.android.api.NemoApi;
import com.evvotor.android.api.models.Actions;
import com.evvotor.android.api.models.Packages;
import com.evvotor.android.googleinapputils.Inventory;
import com.evvotor.android.googleinapputils.NemoPurchaseApi;
import com.evvotor.tv.R;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PresenterSplashImpl implements PresenterSplash {

    private static final String TAG = PresenterSplashImpl.class.getSimpleName();


    public ViewSplash view;
    public App app;
    public NemoApi nemoApi;
    /**
     * Holds every request this presenter starts so they can be cancelled together; it becomes null
     * on pause and is recreated by onResume or by the load methods.
     */
    private CompositeSubscription compositeSubscription;

    /**
     * The one open store billing client; trySetGooglePlayPrice disposes any earlier one before
     * creating another, and it is disposed again when the price lookup ends.
     */
    private NemoPurchaseApi nemoPurchaseApi;


    /**
     * A null view fails at once with IllegalArgumentException; the App instance and App.nemoApi
     * are read once here, so later changes to App.nemoApi are not seen.
     */
    public PresenterSplashImpl(ViewSplash view) {
        if(view == null)
        {
            throw new IllegalArgumentException("View must be not null");
        }
        this.view = view;
        this.app = App.getInstance();
        this.nemoApi = App.nemoApi;

        this.compositeSubscription = new CompositeSubscription();
    }

    @Override
    public void onPause() {
        // The field is nulled because a cancelled CompositeSubscription would at once cancel
        // anything added to it later.
        if(compositeSubscription != null && !compositeSubscription.isUnsubscribed()){
            compositeSubscription.unsubscribe();
            compositeSubscription = null;
        }
    }

    @Override
    //в этом классе пересоздаем подписку после onPause
    public void onResume() {
        if(compositeSubscription == null || compositeSubscription.isUnsubscribed()){
            compositeSubscription = new CompositeSubscription();
        }
    }


    @Override
    public void loadActions() {
        // Recreated here too, so loading works even if onResume was not called after onPause.
        if(compositeSubscription == null || compositeSubscription.isUnsubscribed()){
            compositeSubscription = new CompositeSubscription();
        }

        // The request runs on the computation scheduler and results come back on the main thread,
        // so the view callbacks run on the UI thread.
        compositeSubscription.add(nemoApi.actionsAvailable()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(actionList -> {
                    App.log(TAG,"Actions loaded successful");
                    // Only the first action is used. Categories load here unless that action is
                    // shown.
                    if(actionList != null && !actionList.isEmpty()) {
                        Actions firstAction = actionList.get(0);
                        //показываем акцию только если у неё есть данные активации
                        if(firstAction.assets != null &&
                                firstAction.assets.activated != null) {
                            // When the promo is shown, categories are not loaded here;
                            // activateAction loads them once activation finishes.
                            view.showActions(firstAction);
                        } else {
                            loadCategories();
                        }

                    }else{
                        loadCategories();
                    }
                 }, throwable -> {

                    // A failed actions request still carries startup on to categories before the
                    // error is reported.
                    loadCategories();

                    // Only ApiErrorThrowable is recorded as a platform error, with its code and
                    // message.
                    if(throwable instanceof ApiErrorThrowable) {
                        ApiErrorThrowable e = (ApiErrorThrowable) throwable;
                        app.registerEvent(new EventPlatformError(e.getCode(), e.getMessage()));
                    }

                    App.log(TAG,"Actions loaded failure " +throwable);
                    // The view shows the error only when App.handleError returns false for it.
                    if(!App.handleError(throwable) && view != null) {
                        view.showError(throwable);
                    }

                 }));

    }



    @Override
    public void loadData() {
        // Skips the actions step, and categories then lead on to packages and prices.
        loadCategories();
    }

    /**
     * Loads the channel tree, then, through finallyDo, loads packages whether this request
     * succeeded or failed, so a category error does not stop startup.
     */
    void loadCategories() {
        if(compositeSubscription == null || compositeSubscription.isUnsubscribed()){
            compositeSubscription = new CompositeSubscription();
        }

        compositeSubscription.add(nemoApi.getChannelsTree()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .finallyDo(this::loadPackages)
                .subscribe(categories -> {
                    App.log(TAG,"Categories loaded successful");

                    // Clear then addAll keeps the same shared list object and swaps in the new
                    // contents.
                    App.categories.clear();
                    App.categories.addAll(categories);


                }, throwable -> {

                    App.log(TAG + " Categories loaded failure ", throwable);

                    if(throwable instanceof ApiErrorThrowable) {
                        ApiErrorThrowable e = (ApiErrorThrowable) throwable;
                        app.registerEvent(new EventPlatformError(e.getCode(), e.getMessage()));
                    }

                    if(!App.handleError(throwable) && view != null) {
                        view.showError(throwable);
                    }

                }));
    }

    /**
     * Activates the given promo and reports a success or failure message. In either case finallyDo
     * then loads categories, so startup goes on.
     */
    @Override
    public void activateAction(long actionId) {
        if(compositeSubscription == null || compositeSubscription.isUnsubscribed()){
            compositeSubscription = new CompositeSubscription();
        }

        compositeSubscription.add(nemoApi.activateAction(actionId)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .finallyDo(this::loadCategories)
                .subscribe(result -> {
                    //аналитика
                    app.registerEvent(new EventPromoActivated(actionId));
                    App.log(TAG,"Actions activate successful");
                    view.showActivateActionResult(app.getString(R.string.action_activate_successful));
                }, throwable -> {
                    if(throwable instanceof ApiErrorThrowable){
                        ApiErrorThrowable err = (ApiErrorThrowable)throwable;
                        app.registerEvent(new EventPlatformError(err.getCode(), err.getMessage()));
                    }
                    // Every activation failure is also recorded as a promo error, besides the
                    // platform error for API errors.
                    app.registerEvent(new EventPromoError(throwable.getMessage()));
                    App.log(TAG,"Actions activate error " + throwable);
                    if(!App.handleError(throwable)) {
                        view.showActivateActionResult(app.getString(R.string.action_activate_error));
                    }
                }));
    }

    /**
     * Fills App.packages and on success goes on to the price lookup, which opens the main
     * activity; if this request fails, only the error is shown and the main activity is not
     * started from here.
     */
    void loadPackages() {
        if(compositeSubscription == null){
            compositeSubscription = new CompositeSubscription();
        }
        compositeSubscription.add(nemoApi.listTarifs()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(packages -> {
                    App.packages.clear();
                    App.packages.addAll(packages);

                    trySetGooglePlayPrice();

                }, throwable -> {

                    if(throwable instanceof ApiErrorThrowable) {
                        ApiErrorThrowable e = (ApiErrorThrowable) throwable;
                        app.registerEvent(new EventPlatformError(e.getCode(), e.getMessage()));
                    }

                    App.log(TAG, "ListTarifs loaded failure "+throwable);
                    if(!App.handleError(throwable) && view != null) {
                        view.showError(throwable);
                    }

                }));
    }

    /**
     * Sets up a new billing client, queries store details for every package's google_product_id
     * and writes the store price into the packages. Any failure, including a false setup result or
     * an empty package list, reaches the error callback.
     */
    private void trySetGooglePlayPrice(){

        App.log(TAG, "try Set Google Play Price");

        // Any client left from an earlier call is disposed first, so only one stays open.
        if(nemoPurchaseApi != null){
            destroyNemoPurchaseApi();
        }

        nemoPurchaseApi = new NemoPurchaseApi(App.getInstance());

        compositeSubscription.add(nemoPurchaseApi
                .setup()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(aBoolean -> {
                    // Throwing turns a false setup result into an error, so the query is skipped
                    // and the error callback runs.
                    if(!aBoolean) throw new Error("setup error");
                    List<String> moreSku = new ArrayList<>();
                    List<Packages> packages = App.packages;

                    if(packages == null || packages.isEmpty())
                        throw new Error("packages null or empty");

                    // Each package adds its google_product_id, so one query covers all packages.
                    for (Packages p: packages) {
                        moreSku.add(p.google_product_id);
                    }

                    return nemoPurchaseApi.queryInventory(moreSku);
                })
                .map(new Func1<Inventory, List<Packages>>() {
                    @Override
                    public List<Packages> call(Inventory inventory) {

                        // The copy holds the same Packages objects, so price changes below also
                        // show in App.packages at once.
                        List<Packages> packages = new ArrayList<>(App.packages);

                        if(packages == null || packages.isEmpty())
                            throw new Error("packages null or empty");

                        // A null inventory leaves every price as the server sent it.
                        if(inventory != null) {

                            for (Packages p: packages) {
                                // Packages with no store details keep their server price.
                                if(inventory.hasDetails(p.google_product_id)){
                                    // Store prices are in millionths of a currency unit, so
                                    // 299000000 micros becomes a price of 299.
                                    p.price = inventory.getSkuDetails(p.google_product_id).getPriceAmountMicros()/1000000;
                                }
                            }

                        }

                        return packages;
                    }
                })
                .toObservable()
                .finallyDo(() -> {
                    destroyNemoPurchaseApi();
                    view.startMainActivity();
                })
                .subscribe(packages -> {
                    // Refills the same shared list from the priced copy.
                    App.packages.clear();
                    App.packages.addAll(packages);

                    App.log(TAG, "update google play prices for packages");
                }, throwable -> {
                    App.log(TAG, "can't download google play prices " +
                            throwable.getMessage());

                    if(view != null) {
                        view.showError(throwable);
                    }
                }));
    }

    /**
     * Disposes and clears the billing client; a second call does nothing because the field is then
     * null.
     */
    private void destroyNemoPurchaseApi() {
        App.log(TAG, "destroy Nemo Purchase Api");

        if(nemoPurchaseApi != null){
            nemoPurchaseApi.dispose();
            nemoPurchaseApi = null;
        }
    }


}
