package com.lordenor;

// Skeleton so that the screens that start it compile; issue 7 writes it.
public class PictureActivity extends BaseActivity {
}
