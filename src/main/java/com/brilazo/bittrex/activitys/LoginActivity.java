/*
 * Hosts the login form in a fragment and, once sign-in completes, shows a success toast, returns
 * RESULT_OK to the starting screen and closes.
 */
package com.brilazo.bittrex.activitys;

import android.os.Bundle;
import android.widget.Toast;

import com.brilazo.bittrex.R;
import com.brilazo.bittrex.util.Defaults;
import com.brilazo.bittrex.fragment.LoginFragment;

/**
 * Hosts LoginFragment; onSignedIn is the completion hook and reports success to the caller.
 */
public class LoginActivity extends BaseActivity implements Defaults.StatusListener
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new LoginFragment(), "login")
                .commit();
    }

    /**
     * Status reports are ignored; only a completed sign-in changes this screen.
     */
    @Override
    public void onStatus(int flag, String msg)
    {

    }

    @Override
    public void onSignedIn()
    {
        Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }
}
