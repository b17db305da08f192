package net.valsarex.onlinegame;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import com.util.log.DebugLogger;

/** Активити для отображения диалога с настройками приложения.
 *  Активити настраивает отображение элементов на экране в зависимости от значений строковых ресурсов приложения.
 */
public class Preferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
 /// Объект для доступа к содержимому настроек.
 private SharedPreferences sharedPreferences;
 /// Объект для доступа к списку с настройкой размера текста.
 private ListPreference fontSizePreference;
 /// Адрес страницы с лицензионным соглашением.
 private String agreementUrl = "";
 /// Адрес страницы с политикой конфиденциальности.
 private String policyUrl = "";
 /// Признак включения отображения дополнительной информации в журнале отладки.
 protected boolean verboseLogging = false;

 /** Возвращает текст текущего выбранного значения из списка размера текста.
 */
 private String getFontSizeEntry()
 {
  // The cast assumes the entry is a String; an empty text is returned when the list is absent, so
  // callers may set it as a summary unconditionally.
  return (fontSizePreference != null) ? (String) fontSizePreference.getEntry() : "";
 } // getFontSizeEntry

 /**
  * Pads the content view so settings are not drawn under system bars: top from the status bar,
  * bottom from the navigation bar, sides from the system gesture zones. The insets are returned
  * unconsumed so child views still receive them.
  */
 private WindowInsets apply(View v, WindowInsets insets)
 {
  Insets statusBar = insets.getInsets(WindowInsets.Type.statusBars());
  Insets navBar = insets.getInsets(WindowInsets.Type.navigationBars());
  Insets gesturesBar = insets.getInsets(WindowInsets.Type.systemGestures());
  v.setPadding(gesturesBar.left,
   statusBar.top,
   gesturesBar.right,
   navBar.bottom);
  if (verboseLogging) Log.i("Insets", "top=" + statusBar.top + " bottom=" + navBar.bottom + " left=" +gesturesBar.left + " right=" + gesturesBar.right);
  return insets;
 }

 /**
  * Called only on API 30 and above, where Window.setDecorFitsSystemWindows exists; calling it on
  * older versions would fail at runtime.
  */
 private void requireApi30DecorFix(final Window window)
 {
  window.setDecorFitsSystemWindows(true);
 }

 /** Обработчик создания активити.
 *  @param savedInstanceState   Указатель на ранее сохранённое состояние.
 *  @see Preferences
 */
 @Override
 protected void onCreate(Bundle savedInstanceState) {
  // Вызываем родительский обработчик события создания.
 super.onCreate(savedInstanceState);

  // The decor fix must run before the preference views are inflated below, so it precedes
  // addPreferencesFromResource.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
  {
   if (verboseLogging) Log.i("WSK:Preferences", "Updating window parameters! [requireApi30DecorFix(getWindow())]");
   requireApi30DecorFix(getWindow());
  }

  // Считываем из файла со значениями настроек значения по умолчанию.
  PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
  // Добавить настройки из указанного файла.
  addPreferencesFromResource(R.xml.preferences);

  // The insets listener is attached after the content has been added; it is limited to API 30
  // because WindowInsets.Type is unavailable earlier.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
  {
   Preferences that = this;
   getWindow().getDecorView().findViewById(android.R.id.content).setOnApplyWindowInsetsListener((v, insets) -> that.apply(v, insets));
  }

  // Загрузить список из объекта для представления настроек.
  sharedPreferences = getPreferenceScreen().getSharedPreferences();

  // Убираем техническую информацию, если она закрыта запретом.
  PreferenceCategory info_category = (PreferenceCategory)this.getPreferenceScreen().findPreference("info_category");
  if (info_category != null)
  {
   // The info category is kept only when the resource string is exactly "1"; any other value
   // removes the whole category.
   if (getString(R.string.nastr_texn).equals("1"))
   {
    Preference agreement_preference = this.getPreferenceScreen().findPreference("info_agreement");
    if (agreement_preference != null)
    {
     // The URL is stored in a field because the click listener reads it later; an unparsable or
     // unhandled URL is caught and logged instead of crashing.
     agreementUrl = getString(R.string.nastr_ssyl_c1);  // Читаем адрес страницы с лицензионным соглашением.
     agreement_preference.setSummary(agreementUrl);
     agreement_preference.setOnPreferenceClickListener
     (
      new android.preference.Preference.OnPreferenceClickListener()
      {
       @Override
       public boolean onPreferenceClick(final Preference arg0)
       {
        if (verboseLogging) Log.i("WSK:Preferences", "Opening agreement url from preferences");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(agreementUrl));
        try
        {
         startActivity(intent);
        }
        catch (Exception exception)
        {
         DebugLogger.logError("WSK:Preferences", "Can't open external url! URL=" + agreementUrl, exception);
        }
        // Returning false lets the default preference click handling continue after the browser
        // intent is started.
        return false;
       }
      }
     );
    }
    Preference policy_preference = this.getPreferenceScreen().findPreference("info_policy");
    if (policy_preference != null)
    {
     policyUrl = getString(R.string.nastr_ssyl_c2);  // Читаем адрес страницы с политикой конфиденциальности.
     policy_preference.setSummary(policyUrl);
     policy_preference.setOnPreferenceClickListener
     (
      new android.preference.Preference.OnPreferenceClickListener()
      {
       @Override
       public boolean onPreferenceClick(final Preference arg0)
       {
        // This log text mentions the agreement although the policy URL is opened.
        if (verboseLogging) Log.i("WSK:Preferences", "Opening agreement url from preferences");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(policyUrl));
        try
        {
         startActivity(intent);
        }
        catch (Exception exception)
        {
         DebugLogger.logError("WSK:Preferences", "Can't open external url! URL=" + policyUrl, exception);
        }
        return false;
       }
      }
     );
    }
   }
   else
   {
    getPreferenceScreen().removePreference(info_category);
   }
  }

  // Убираем настройку размера сообщений, если в настройках приложения задан запрет.
  fontSizePreference = (ListPreference)this.getPreferenceScreen().findPreference("font_size");

  {
   String wsk_zapret_nastr_razmerT = getString(R.string.nastr_razmerT);
   // Here "1" means the option is forbidden, the reverse of the info category flag: the list is
   // disabled and removed from the interface category.
   if ((wsk_zapret_nastr_razmerT != null) && ((wsk_zapret_nastr_razmerT.equals("1"))) && (fontSizePreference != null))
   {
    fontSizePreference.setEnabled(false);
    // The cast to PreferenceCategory fails with an exception if "category_interface" exists but is
    // a different group type.
    PreferenceGroup pc = (PreferenceCategory)findPreference("category_interface");
    if (pc != null) pc.removePreference(fontSizePreference);
   }
  }

  // Убираем настройку воспроизведения звуков из приложения, если в настройках приложения задан запрет.
  Preference sounds_preference = this.getPreferenceScreen().findPreference("sounds");
  {
   String wsk_zapret_nastr_sounds = getString(R.string.nastr_ZVUKI);
   if ((wsk_zapret_nastr_sounds != null) && ((wsk_zapret_nastr_sounds.equals("1"))) && (sounds_preference != null))
   {
    sounds_preference.setEnabled(false);
    PreferenceGroup pc = (PreferenceCategory)findPreference("category_interface");
    if (pc != null) pc.removePreference(sounds_preference);
   }
  }

  Preference delete_account_preference = this.getPreferenceScreen().findPreference("delete_account");
  {
   // Account deletion stays visible only when the flag is exactly "1"; otherwise it is disabled
   // and removed from the data category.
   boolean delete_account_enabled = getString(R.string.nastr_dele).equals("1");
   if (verboseLogging) Log.i("WSK:Preferences", "# Delete account preference: " + delete_account_preference);
   if (verboseLogging) Log.i("WSK:Preferences", "# Delete account enabled: " + delete_account_enabled);
   if ((delete_account_preference != null) && (!delete_account_enabled))
   {
    delete_account_preference.setEnabled(false);
    if (verboseLogging) Log.i("WSK:Preferences", "# Disabling delete account preference...");
    PreferenceGroup pc = (PreferenceCategory)findPreference("data_category");
    if (pc != null)
    {
     if (verboseLogging) Log.i("WSK:Preferences", "# Removing delete account preference...");
     pc.removePreference(delete_account_preference);
    }
    else
    {
     if (verboseLogging) Log.i("WSK:Preferences", "WARNING: Delete account preference not found!");
    }
   }
   if ((delete_account_preference != null) && (delete_account_enabled))
   {
    delete_account_preference.setOnPreferenceClickListener
    (
     new android.preference.Preference.OnPreferenceClickListener()
     {
      @Override
      public boolean onPreferenceClick(final Preference arg0)
      {
       // Result code 110 tells the calling activity to delete the account; the activity closes at
       // once so the caller handles it.
       setResult(110);
       finish();
       return true;
      }
     }
    );
   }
  }

  // Убираем настройку about_on_exit, если в настройках приложения задан запрет.
  Preference about_on_exit_preference = this.getPreferenceScreen().findPreference("about_on_exit");
  {
   String wsk_zapret_nastr_onexit = getString(R.string.nastr_ONEXIT);
   if ((wsk_zapret_nastr_onexit != null) && ((wsk_zapret_nastr_onexit.equals("1"))) && (about_on_exit_preference != null))
   {
    about_on_exit_preference.setEnabled(false);
    PreferenceGroup pc = (PreferenceCategory)findPreference("category_interface");
    if (pc != null) pc.removePreference(about_on_exit_preference);
   }
  }

  Preference clean_now_preference = findPreference("cache_clean_now");
  if (clean_now_preference != null)
  {
   clean_now_preference.setOnPreferenceClickListener
   (
    new android.preference.Preference.OnPreferenceClickListener()
    {
     @Override
     public boolean onPreferenceClick(final Preference arg0)
     {
      // Result code 100 asks the caller to clear the cache; the settings screen closes
      // immediately.
      setResult(100);
      finish();
      return true;
     }
    }
   );
  }

  // Убираем настройку языковых версий, если в настройках приложения задан запрет.
  Preference lang_versions_preference = this.getPreferenceScreen().findPreference("lang_versions");
  // Unlike the other options, the click listener is installed only when the language option is not
  // forbidden.
  if (lang_versions_preference != null)
  {
   String wsk_zapret_nastr_lang_versions = getString(R.string.nastr_LANGS1);
   if ((wsk_zapret_nastr_lang_versions != null) && ((wsk_zapret_nastr_lang_versions.equals("1"))))
   {
    lang_versions_preference.setEnabled(false);
    PreferenceGroup pc = (PreferenceCategory)findPreference("category_interface");
    if (pc != null) pc.removePreference(lang_versions_preference);
   }
   else
   {
    lang_versions_preference.setOnPreferenceClickListener
    (
     new android.preference.Preference.OnPreferenceClickListener()
     {
      @Override
      public boolean onPreferenceClick(final Preference arg0)
      {
       // Result code 200 asks the caller to show language versions.
       setResult(200);
       finish();
       return true;
      }
     }
    );
   }
  }

 } // onCreate

 /** Обработчик паузы активити.
 *  @see Preferences
 */
 @Override
 protected void onPause()
 {
  super.onPause();
  // The listener is registered only while the activity is visible, matching the registration in
  // onResume.
  sharedPreferences.unregisterOnSharedPreferenceChangeListener(Preferences.this);
 } // onPause

 /** Обработчик возобновления активити, после паузы.
 *  @see Preferences
 */
 @Override
 protected void onResume()
 {
  super.onResume();
  // The summary is refreshed on every resume because the value may have changed while the listener
  // was unregistered.
  if (fontSizePreference != null) fontSizePreference.setSummary(getFontSizeEntry());
  sharedPreferences.registerOnSharedPreferenceChangeListener(Preferences.this);
 } // onResume

 /** Обработчик изменения значений настроек приложения. При изменении размера текста обновляет описание списка размера текста.
  *  @param sharedPreferences Список с обновлёнными значениями настроек приложения.
  *  @param key               Имя настройки, значение которой изменено.
  *  @see Preferences
  */
 @Override
 public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
 {
  // Only the font size key updates the summary; other keys are ignored.
  if (key.equals("font_size"))
  {
   if (fontSizePreference != null) fontSizePreference.setSummary(getFontSizeEntry());
  }
 } // onSharedPreferenceChanged

} // Preferences
