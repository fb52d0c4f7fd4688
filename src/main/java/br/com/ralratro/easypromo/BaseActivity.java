/*
 * Obtains a Firebase Analytics instance in onCreate and exposes it through getFirebaseAnalytics,
 * so subclasses can log events once their own onCreate has called super.onCreate.
 */
package br.com.ralratro.easypromo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class BaseActivity extends AppCompatActivity {
  
  protected FirebaseAnalytics firebaseAnalytics;
  
  public FirebaseAnalytics getFirebaseAnalytics() {
    return firebaseAnalytics;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
  }

}
