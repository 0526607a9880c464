package com.lordenor;

// Skeleton so that the screens that start it compile; issue 12 writes it.
public class ShareSetActivity extends BaseActivity {
}
