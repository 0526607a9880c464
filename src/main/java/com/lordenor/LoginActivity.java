package com.lordenor;

// Skeleton so that the screens that start it compile; issue 9 writes it.
public class LoginActivity extends BaseActivity {
}
