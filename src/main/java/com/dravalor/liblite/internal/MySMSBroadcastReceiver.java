/*
 * Extracts a one-time code from an SMS that the SMS Retriever API delivers, and passes it to a
 * listener registered beforehand. onReceive ignores other actions, statuses other than SUCCESS and
 * a missing message text. It then hands on only the first run of exactly five digits that has no
 * digit on either side.
 */
package com.dravalor.liblite.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS Retriever's broadcast and hands the 5-digit code of a retrieved message to the
 * listener. A timeout is ignored: the OTP dialog falls back to manual entry.
 */
public class MySMSBroadcastReceiver extends BroadcastReceiver {
    /**
     * The lookarounds reject longer digit runs: in "ref 1234567" nothing matches, because every
     * five-digit window touches another digit, while "code 12345." yields 12345.
     */
    private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{5}(?!\\d)");
    private SmsListener listener;

    public void setListener(SmsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) return;
        Status status = intent.getParcelableExtra(SmsRetriever.EXTRA_STATUS);
        String message = intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS || message == null) return;
        Matcher matcher = CODE.matcher(message);
        // A code that arrives while no listener is set is dropped, so setListener has to be called
        // before the broadcast can arrive.
        if (matcher.find() && listener != null) listener.onSmsReceived(matcher.group());
    }

    public interface SmsListener {
        void onSmsReceived(String sms);
    }
}
