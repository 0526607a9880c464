package com.lordenor;

// Skeleton so that the screens that start it compile; issue 6 writes it.
public class ArticleDetailActivity extends BaseActivity {
}
