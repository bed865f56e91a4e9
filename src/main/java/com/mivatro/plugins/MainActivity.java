/*
 * Connects a Unity game to Google Play sign-in and Play Billing, and reports each result back to
 * the Unity object "GameEngine" through UnitySendMessage. onCreate opens the billing connection
 * through Init and InitPay, while sign-in needs InitSign to be called first because Login and
 * LogOut use the client it builds. Pay stores the game's order id in curOder, and the purchase
 * listener reads that id into every OnPayBackSF reply before clearing it. queryPurchases passes
 * each owned in-app purchase to handlePurchase, which consumes it.
 */
package com.mivatro.plugins;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends UnityPlayerActivity {

    private GoogleSignInOptions gso;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code passed to startActivityForResult in showLogin; onActivityResult uses it to
     * recognise the sign-in result among other activity results.
     */
    private static final int RC_SIGN_IN = 9001;

    private BillingClient billingClient;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private BillingClientStateListener billingClientStateListener;
    /**
     * Makes sure InitComplete is sent to Unity only once, even though onBillingSetupFinished runs
     * again after each reconnect.
     */
    private boolean InitCompleted = false;
    /**
     * Order id of the purchase in progress; it is set by Pay, echoed in OnPayBackSF replies and
     * reset to empty after each reply, so only one order is tracked at a time.
     */
    private String curOder = "";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        System.err.println("Android:MainActivity.onCreate 执行");
        // Only billing starts here; sign-in stays unusable until Unity calls InitSign.
        Init();
    }

    public void Init() {
        InitPay();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.err.println("Android:MainActivity.onActivityResult 11111111");
        // Other request codes are left to the superclass call above.
        if (requestCode == RC_SIGN_IN) {
            System.err.println("Android:MainActivity.onActivityResult RC_SIGN_IN");
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            System.err.println("Android:MainActivity.onActivityResult RC_SIGN_IN 1111");
            handleSignInResult(task);
            System.err.println("Android:MainActivity.onActivityResult RC_SIGN_IN 2222");
        }
    }


    public void InitSign() {

        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        // Must run before Login reaches showLogin and before LogOut, since both dereference
        // mGoogleSignInClient and it is null until this assignment.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    public void Login() {
        // A cached account skips the sign-in UI; without one, the flow goes through showLogin and
        // comes back via onActivityResult and handleSignInResult.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        System.err.println("LoginGP");
        if (account == null) {
            System.err.println("account is null");
            showLogin();
        } else {
            HandleAccountGP(account);
        }
    }

    private void HandleAccountGP(GoogleSignInAccount account) {
        System.err.println(" Signed in successfully:");
        System.err.println("name:" + account.getDisplayName());
        account.getGivenName();
        account.getFamilyName();
        account.getEmail();
        System.err.println("Id:" + account.getId());
        System.err.println("google token:" + (account.getIdToken() != null ? "<redacted>" : "null"));
        System.err.println(" UnitySendMessage OnLoginBack:");
        // Unity gets the ID token requested in InitSign as the message argument; if the account
        // has no token, null is passed.
        UnityPlayer.UnitySendMessage("GameEngine","OnLoginBack",account.getIdToken());
    }

    private void showLogin() {
        System.err.println("showLogin");
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        System.err.println("handleSignInResult");
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; that case is
            // only logged and Unity receives no OnLoginBack.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            HandleAccountGP(account);
        } catch (ApiException e) {
            System.err.println("handleSignInResult"+e.toString());
        }
    }

    public  void LogOut()
    {
        // The completion callback only logs, so Unity is not told when sign-out finishes.
        mGoogleSignInClient.signOut()  .addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                System.err.println("LogOutGP");
            }
        });
    }

    public void InitPay() {
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                // Success needs both an OK code and a list; one OnPayBackSF message is sent per
                // purchase, each carrying the same curOder. For example, Pay("gem_pack","A17")
                // ending in success sends ["0","A17",token]. Purchases are not consumed on this
                // path.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    System.err.println("Android:MainActivity.onPurchasesUpdated 购买成功");
                    for (Purchase purchase : list) {
                        UnityPlayer.UnitySendMessage("GameEngine", "OnPayBackSF", String.format("[\"%s\",\"%s\",\"%s\"]", "0",curOder,purchase.getPurchaseToken()));
                    }
                }
                else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Handle an error caused by a user cancelling the purchase flow.
                    // 取消购买
                    System.err.println("onPurchasesUpdated 取消购买");
                    // Cancel and error replies share one shape, with an empty status and token,
                    // e.g. ["","A17",""], so Unity cannot tell them apart from the payload.
                    UnityPlayer.UnitySendMessage("GameEngine", "OnPayBackSF", String.format("[\"%s\",\"%s\",\"%s\"]","",curOder, ""));

                }
                else {
                    UnityPlayer.UnitySendMessage("GameEngine", "OnPayBackSF", String.format("[\"%s\",\"%s\",\"%s\"]", "",curOder,""));
                }
                // Runs after every outcome, so a later callback is never tied to an order that has
                // already been answered.
                curOder = "";

            }
        };
        // The billing library requires enablePendingPurchases before build for in-app products;
        // the listener set here receives every result of launchBillingFlow.
        billingClient =
                BillingClient.newBuilder(this)
                        .setListener(purchasesUpdatedListener)
                        .enablePendingPurchases()
                        .build();
        billingClientStateListener = new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                System.err.println("Android:MainActivity.onBillingSetupFinished");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    System.err.println("Android:MainActivity.onBillingSetupFinished  Finished");
                }
                else {
                    System.err.println("Android:MainActivity.onBillingSetupFinished:" + billingResult.getResponseCode());
                }
                // The flag is set whatever the response code is, so Unity gets InitComplete even
                // when setup failed. The argument "111" carries no status.
                if (!InitCompleted)
                {
                    InitCompleted = true;
                    UnityPlayer.UnitySendMessage("GameEngine", "InitComplete", "111");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                System.err.println("Android:MainActivity.onBillingSetupFinished  Disconnected");

                // Reconnects straight away, so that later calls to Pay, queryPurchases and
                // handlePurchase find a connected client.
                startConnection();
            }
        };
        startConnection();
    }

    // 连接Google服务
    public void startConnection() {
        billingClient.startConnection(billingClientStateListener);
    }

    // 获取未消费、未确认的购买,查询购买
    public void queryPurchases() {
        // A client that is not ready is only logged, and the query below is still made.
        if (!billingClient.isReady()) {
            System.err.println("Android:MainActivity.queryPurchases: BillingClient is not ready");
        }

        System.err.println("Android:MainActivity.queryPurchases: INAPP");
        // Lists owned in-app purchases, including ones that were never consumed. The response code
        // is not examined, only whether the list is null.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (list != null) {
                    System.err.println("Android:MainActivity processPurchases: " + list.size() + " purchase(s)");
                    for (int i = 0; i < list.size(); i++) {
                        Purchase purchase = list.get(i);
                        // Each purchase found is consumed, so the same product can be bought
                        // again.
                        handlePurchase(purchase);
                    }
                } else {
                    System.err.println("Android:MainActivity processPurchases: with no purchases");
                }
            }
        });
    }

    //购买
    public void Pay(final String sku,String InOder) {
        System.err.println("sku:" + sku +"orderId:"+InOder);
        // Stored before the asynchronous detail query, so the id is still known when the purchase
        // listener replies; a second Pay before that reply replaces it.
        curOder = InOder;
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Only one SKU of type INAPP is requested, which is why the response is read at index 0
        // below.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        System.err.println("Android:MainActivity.onSkuDetailsResponse0000:" + billingResult.getResponseCode());
                        // No product details came back, so no purchase flow can be started
                        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                            System.err.println("Android:MainActivity.onSkuDetailsResponse: no sku details");
                            UnityPlayer.UnitySendMessage("GameEngine", "OnPayBackSF", String.format("[\"%s\",\"%s\",\"%s\"]", "",curOder,""));
                            curOder = "";
                            return;
                        }
                        System.err.println("Android:MainActivity.onSkuDetailsResponse1111:" + skuDetailsList.size() + "   ,msg:" + billingResult.getDebugMessage());
                        SkuDetails skuDetails = skuDetailsList.get(0);
                        System.err.println("Price:" + skuDetails.getPrice());
                        System.err.println("Price1:" + skuDetails.getOriginalPrice());
                        System.err.println("id:" + skuDetails.getSku());
                        System.err.println("des:" + skuDetails.getDescription());

                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetailsList.get(0))
                                .build();
                        System.err.println("Android:MainActivity.onSkuDetailsResponse222:");
                        // The launch result is only logged; the outcome of the flow reaches Unity
                        // through purchasesUpdatedListener.
                        BillingResult launchResult = billingClient.launchBillingFlow(MainActivity.this, billingFlowParams);
                        System.err.println("Android:MainActivity.onSkuDetailsResponse333:" + launchResult.getResponseCode());
                    }
                });
    }

    // 处理购买结果
    public void handlePurchase(Purchase purchase) {
        // Consumption is keyed by the purchase token alone.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // Only success is logged; a failed consume is not retried here, so the purchase is
                // still owned and a later queryPurchases finds it again.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    System.err.println("Android:MainActivity consumeAsync 消费成功");
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }
}
