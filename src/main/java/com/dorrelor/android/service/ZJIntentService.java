package com.dorrelor.android.service;

import com.igexin.sdk.GTIntentService;

/**
 * The push intent service that BaseActivity registers with the push SDK.
 */
public class ZJIntentService extends GTIntentService {
}
