/*
 * Gives every activity an AtomicInteger, so numbers drawn from it stay distinct even when drawn
 * from several threads.
 */
package compat;

import androidx.activity.ComponentActivity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the app's activities: a ComponentActivity that also holds the counter behind its
 * activity-result keys, since ComponentActivity keeps its own private.
 */
public class BaseActivity extends ComponentActivity {
    public final AtomicInteger nextLocalRequestCode = new AtomicInteger();
}
