// Stand-in replacement for the TJ framework's BaseActivity, written from this app's callers.
package com.tjbaobao.framework.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;

public class BaseActivity extends AppCompatActivity {
    protected Handler handler = new Handler(Looper.getMainLooper());

    public BaseActivity getActivity() {
        return this;
    }

    /** Starts cls with keys[i] paired with values[i] as extras. */
    public void startActivity(Class<? extends Activity> cls, String[] keys, Object... values) {
        startActivity(createIntent(cls, keys, values));
    }

    public void startActivityForResult(Class<? extends Activity> cls, int requestCode, String[] keys, Object... values) {
        startActivityForResult(createIntent(cls, keys, values), requestCode);
    }

    private Intent createIntent(Class<? extends Activity> cls, String[] keys, Object[] values) {
        Intent intent = new Intent(this, cls);
        for (int i = 0; i < keys.length; i++) {
            Object value = values[i];
            if (value instanceof String) {
                intent.putExtra(keys[i], (String) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(keys[i], (boolean) (Boolean) value);
            } else if (value instanceof Integer) {
                intent.putExtra(keys[i], (int) (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(keys[i], (long) (Long) value);
            } else if (value instanceof Float) {
                intent.putExtra(keys[i], (float) (Float) value);
            } else if (value instanceof Serializable) {
                intent.putExtra(keys[i], (Serializable) value);
            }
        }
        return intent;
    }
}
