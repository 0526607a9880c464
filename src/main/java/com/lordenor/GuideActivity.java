package com.lordenor;

// Skeleton so that the screens that start it compile; issue 3 writes it.
public class GuideActivity extends BaseActivity {
}
