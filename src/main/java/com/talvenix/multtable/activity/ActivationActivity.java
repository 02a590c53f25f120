/*
 * Purchase screen that offers three activation products as radio options. onCreate wires the
 * views, preselects the middle option and then creates a PremiumChecker, which reports back
 * through the BillingListener methods. Each product's details fill its radio label and are cached
 * by product id. An error shows a dialog, and a ready purchase list closes the screen if
 * activation is already present. Tapping the activate button starts the purchase flow with the
 * cached details for the checked option.
 */
package com.talvenix.multtable.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.SkuDetails;
import com.talvenix.multtable.Program;
import com.talvenix.multtable.R;

import java.util.HashMap;
import java.util.Map;

import app.billing.BillingManager;
import app.billing.PremiumChecker;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ActivationActivity extends AppCompatActivity implements View.OnClickListener, BillingManager.BillingListener {
    private PremiumChecker billing;

    private RadioGroup priceGroup;
    private RadioButton price1Button;
    private RadioButton price2Button;
    private RadioButton price5Button;
    private TextView activateButton;

    /**
     * Filled by onSkuDetails; onClick looks up the checked option's details here by product id.
     */
    private Map<String, SkuDetails> skuDetailsById = new HashMap<>();

    // Ruble prices are shown without the fractional part
    private String formatPrice(SkuDetails skuDetails) {
        String price = skuDetails.getPrice();
        if (!price.contains("₽"))
            return price;
        // Example: in "149,00 ₽" the comma is at index 3, so the result is "149" plus " ₽". A
        // ruble price without a comma is returned unchanged.
        int kop = price.indexOf(",");
        if (kop == -1)
            return price;
        return price.substring(0, kop) + " ₽";
    }

    private void showActivatedAndFinish() {
        // RESULT_OK tells the caller that activation succeeded before the screen closes.
        setResult(Activity.RESULT_OK);
        Toast.makeText(Program.getAppContext(), R.string.activated, Toast.LENGTH_LONG).show();
        finish();
    }

    private void showError(String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(error);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public void onSkuDetails(SkuDetails skuDetails) {
        switch (skuDetails.getSku()) {
            case "com.talvenix.multtable.activation":
                price1Button.setText(formatPrice(skuDetails));
                break;
            case "com.talvenix.multtable.activation.2":
                price2Button.setText(formatPrice(skuDetails));
                break;
            case "com.talvenix.multtable.activation.5":
                price5Button.setText(formatPrice(skuDetails));
                break;
        }
        // Details are cached even for an id that matches no case, and the arrival of any product's
        // details enables the activate button.
        skuDetailsById.put(skuDetails.getSku(), skuDetails);
        activateButton.setEnabled(true);
    }

    public void onError(String error) {
        showError(error);
    }

    public void onPurchasesReady() {
        // Whenever the checker reports purchases, the screen closes with RESULT_OK if activation
        // is found; otherwise it stays open.
        if (PremiumChecker.isActivated(this)) {
            showActivatedAndFinish();
        }
    }

    public void onClick(View v) {
        if (v.equals(activateButton)) {
            // Maps the checked radio id to its product id; if no option is checked, nothing is
            // launched.
            switch (priceGroup.getCheckedRadioButtonId()) {
                case R.id.price1:
                    billing.launchPurchaseFlow(this, skuDetailsById.get("com.talvenix.multtable.activation"));
                    break;
                case R.id.price2:
                    billing.launchPurchaseFlow(this, skuDetailsById.get("com.talvenix.multtable.activation.2"));
                    break;
                case R.id.price5:
                    billing.launchPurchaseFlow(this, skuDetailsById.get("com.talvenix.multtable.activation.5"));
                    break;
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        priceGroup = findViewById(R.id.prices);
        price1Button = findViewById(R.id.price1);
        price2Button = findViewById(R.id.price2);
        price5Button = findViewById(R.id.price5);
        activateButton = findViewById(R.id.activate);
        // The middle option starts selected, so a tap on the button always has a choice to act on.
        priceGroup.check(R.id.price2);
        activateButton.setOnClickListener(this);

        // Created last, after the views exist, because its callbacks write to the radio labels and
        // the button.
        billing = new PremiumChecker(this, this);
    }

    protected void onDestroy() {
        // The checker is released with the screen and the field is cleared.
        if (billing != null)
            billing.destroy();
        billing = null;
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: // Задняя кнопка в ActionBar
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
