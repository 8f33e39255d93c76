/*
 * Builds the login row shown in a list and turns OAuth results into a login request. buildView
 * inflates one of two layouts and caches its child views in a ViewHolder tag. It then shows either
 * the current-login row, when a stored login type and user id both exist, or three provider
 * buttons. Either kind of tap reaches launchLogin, which opens OAuthActivity; the hosting
 * activity's result has to be passed to handleActivityResult, and that is the only path into
 * requestLogin. Outcomes go to the listeners held by the single shared instance, so each setter
 * call replaces the listener for every caller.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ru.pelraro.amigo.R;

import java.util.ArrayList;

import ru.pelraro.amigo.settings.OAuthActivity;
import ru.pelraro.tapped.prefs.CategoriesStorage;
import ru.pelraro.tapped.retrofit.MailRuFeed;
import ru.pelraro.tapped.retrofit.enums.LoginExternalType;
import ru.pelraro.tapped.retrofit.model.BaseResponse;
import ru.pelraro.tapped.retrofit.model.LoginResponse;

public class LoginPanel
{
  /**
   * These values choose the layout in buildView. The main type also shows the close icon wired to
   * the header listener, and the alt type hides it. They are public and not final, so reassigning
   * one changes which viewType buildView matches.
   */
  public static int viewTypeMain = 0;
  public static int viewTypeAlt = 1;
  public static LoginPanel instance;

  private LoginPanel()
  {
  }

  /**
   * Creates the instance on the first call and returns that same object afterwards. Because
   * instance is public, assigning it directly replaces what later calls return.
   */
  public static LoginPanel getInstance()
  {
    if (instance == null) instance = new LoginPanel();
    return instance;
  }
  
  /**
   * Receives login errors and the end of the category refresh; null means nothing is notified.
   */
  private OnLoginResultListener resultListener = null;
  public void setResultListener(OnLoginResultListener listener)
  {
    resultListener = listener;
  }
  
  private OnHeaderClickListener headerClickListener = null;
  public void setHeaderClickListener(OnHeaderClickListener listener)
  {
    headerClickListener = listener;
  }
  
  /**
   * Follows the adapter convertView pattern: pass null to inflate a fresh view, or a view this
   * method returned earlier to reuse its cached holder. context must be an Activity, because every
   * click handler here casts it before launching login.
   */
  public View buildView(final Context context, int viewType, View convertView, ViewGroup parent)
  {
    ViewHolder holder;

    if(convertView==null) {
      holder = new ViewHolder();

      int layoutId = 0;
      if (viewType == viewTypeMain) layoutId = R.layout.login_panel;
      else if (viewType == viewTypeAlt) layoutId = R.layout.login_panel_alt;

      // attachToRoot is false so the caller, usually the list, attaches the returned view itself.
      convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
      holder.container = (ViewGroup)convertView.findViewById(R.id.scheme_container);
      holder.mailButton = (ImageView)convertView.findViewById(R.id.scheme_logo_mail);
      holder.okButton = (ImageView)convertView.findViewById(R.id.scheme_logo_classmates);
      holder.vkButton = (ImageView)convertView.findViewById(R.id.scheme_logo_vk);
      holder.loginRow = (ViewGroup)convertView.findViewById(R.id.login_row);
      holder.loginIcon = (ImageView)convertView.findViewById(R.id.login_icon);
      holder.titleText = (TextView)convertView.findViewById(R.id.title);
      holder.closeIcon = (ImageView)convertView.findViewById(R.id.close_sina);
      // Storing the holder as the tag lets later reuse skip the findViewById lookups.
      convertView.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)convertView.getTag();
    }


    // The current-login row appears only when both the stored login type and the user id under
    // "recommends_user_id_v.1" are non-null. Otherwise the provider buttons appear. Each branch
    // sets both visibilities because a reused view keeps whatever state it had before.
    LoginExternalType loginType = AppPreferences.getInstance().getRecommendsLoginType();
    String userId = AppPreferences.getInstance().getString("recommends_user_id_v.1");

    if (loginType != null && userId != null )
    {
      holder.loginRow.setVisibility(View.VISIBLE);
      holder.container.setVisibility(View.GONE);

      if (loginType.equals(LoginExternalType.MAIL))
      {
        holder.loginIcon.setImageResource(R.drawable.ic_login_icon_mail);
        holder.titleText.setText(R.string.login_type_mail);
      }
      else if (loginType.equals(LoginExternalType.OK))
      {
        holder.loginIcon.setImageResource(R.drawable.ic_login_icon_classmates);
        holder.titleText.setText(R.string.login_type_ok);
      }
      else if (loginType.equals(LoginExternalType.VK))
      {
        holder.loginIcon.setImageResource(R.drawable.ic_login_icon_vk);
        holder.titleText.setText(R.string.login_type_vk);
      }

      // Tapping the current-login row offers all three providers so the user can switch.
      holder.loginRow.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          // The order of items here must match the switch below: index 0 is mail, 1 is OK and 2 is
          // VK. Reordering only one of them would launch the wrong provider.
          ArrayList<String> items = new ArrayList<>();
          String mailItem = context.getString(R.string.login_type_mail);
          items.add(mailItem);
          String okItem = context.getString(R.string.login_type_ok);
          items.add(okItem);
          String vkItem = context.getString(R.string.login_type_vk);
          items.add(vkItem);
          AlertDialog.Builder builder = new AlertDialog.Builder(context);
          builder.setTitle(context.getString(R.string.login_switch_title));
          String [] itemsArray = new String[items.size()];
          items.toArray(itemsArray);
          builder.setItems(itemsArray, new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
              LoginExternalType currentType = AppPreferences.getInstance().getRecommendsLoginType();
              LoginExternalType loginType = null;
              switch (item)
              {
                case 0:
                  loginType = LoginExternalType.MAIL;
                  break;
                case 1:
                  loginType = LoginExternalType.OK;
                  break;
                case 2:
                  loginType = LoginExternalType.VK;
                  break;
              }
              // Choosing the provider already in use does nothing. For example, with VK stored,
              // item 2 skips launchLogin, while item 0 starts the mail OAuth flow.
              if (!currentType.equals(loginType))
              {
                launchLogin((Activity)context, loginType);
              }
            }
          });
          AlertDialog alert = null;
          // Any exception from creating or showing the dialog is printed and dropped, so the tap
          // then has no visible effect.
          try
          {
            alert = builder.create();
            alert.show();
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      });
    }
    else
    {
      holder.loginRow.setVisibility(View.GONE);
      holder.container.setVisibility(View.VISIBLE);

      // Only the main layout shows the close icon, and its tap is forwarded to the header listener
      // if one is set.
      if (viewType == viewTypeMain)
      {
        holder.closeIcon.setVisibility(View.VISIBLE);
        holder.closeIcon.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View view)
          {
            if (headerClickListener != null) headerClickListener.onHeaderClick();
          }
        });
      }
      else if (viewType == viewTypeAlt)
      {
        holder.closeIcon.setVisibility(View.GONE);
      }

      // One listener serves all three buttons and reads the provider from the tapped view's tag.
      // The tags are set just below on every bind, so reused views always carry the right type.
      View.OnClickListener clickListener = new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          LoginExternalType loginType = (LoginExternalType)view.getTag();
          launchLogin((Activity)context, loginType);
        }
      };
      holder.mailButton.setImageResource(R.drawable.ic_scheme_logo_mail);
      holder.mailButton.setTag(LoginExternalType.MAIL);
      holder.mailButton.setOnClickListener(clickListener);
      holder.okButton.setImageResource(R.drawable.ic_scheme_logo_classmates);
      holder.okButton.setTag(LoginExternalType.OK);
      holder.okButton.setOnClickListener(clickListener);
      holder.vkButton.setImageResource(R.drawable.ic_scheme_logo_vk);
      holder.vkButton.setTag(LoginExternalType.VK);
      holder.vkButton.setOnClickListener(clickListener);
    }
    
    return convertView;
  }

  /**
   * Opens the OAuth screen. The code it returns arrives later through handleActivityResult.
   */
  private void launchLogin(Activity activity, LoginExternalType loginType)
  {
    OAuthActivity.start(activity, loginType);
  }

  /**
   * Does nothing without a listener. result can be null, as handleActivityResult passes when the
   * OAuth screen returned no data.
   */
  private void notifyResult(BaseResponse result)
  {
    if (resultListener != null) resultListener.onResponse(result);
  }

  /**
   * Refreshes CategoriesStorage. The isUpdated flag is not passed on, so listeners cannot tell
   * whether anything changed.
   */
  private void updateCategories()
  {
    Log.d("RESPONSE", "login");
    CategoriesStorage.getInstance().update(new CategoriesStorage.UpdateListener()
    {
      @Override
      public void onUpdated(boolean isUpdated)
      {
        if (resultListener != null)
        {
          resultListener.onUpdated();
        }
      }

      @Override
      public void onError()
      {
        if (resultListener != null)
        {
          resultListener.onUpdated();
        }
      }
    });
  }
  
  /**
   * A successful login refreshes categories, and the listener gets onUpdated whether the refresh
   * succeeds or fails. Login errors go to onResponse.
   */
  private void requestLogin(LoginExternalType type, String code)
  {
    MailRuFeed.getInstance().getLogin(type, code, new MailRuFeed.Callback<LoginResponse>()
    {
      @Override
      public void onSuccess(LoginResponse response) {
        handleLogin(response);
      }
      // The response content is not examined. A successful login never reaches onResponse, only
      // onUpdated after the refresh.
      public void handleLogin(LoginResponse response) {
        updateCategories();
      }
      
      @Override
      public void onError(BaseResponse error) {
        notifyResult(error);
      }
    });
  }

  /**
   * Returns true when the request code is one of the three OAuth codes and the result is
   * RESULT_OK, so the caller can tell the result was consumed. Any other code, or a cancelled
   * result, returns false and does nothing. With data present, the EXTRA_CODE string goes to the
   * matching provider: for example, REQUEST_OK with data calls requestLogin(OK, code).
   */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
  {
    boolean result = false;
    if ((requestCode == OAuthActivity.REQUEST_VK) && (resultCode == Activity.RESULT_OK) && (data != null))
    {
      String code = data.getStringExtra(OAuthActivity.EXTRA_CODE);
      requestLogin(LoginExternalType.VK, code);
      result = true;
    }
    else if ((requestCode == OAuthActivity.REQUEST_OK) && (resultCode == Activity.RESULT_OK) && (data != null))
    {
      String code = data.getStringExtra(OAuthActivity.EXTRA_CODE);
      requestLogin(LoginExternalType.OK, code);
      result = true;
    }
    else if ((requestCode == OAuthActivity.REQUEST_MAIL) && (resultCode == Activity.RESULT_OK) && (data != null))
    {
      String code = data.getStringExtra(OAuthActivity.EXTRA_CODE);
      requestLogin(LoginExternalType.MAIL, code);
      result = true;
    }
    else if (((requestCode == OAuthActivity.REQUEST_MAIL) || (requestCode == OAuthActivity.REQUEST_VK) 
      || (requestCode == OAuthActivity.REQUEST_OK)) && (resultCode == Activity.RESULT_OK) && (data == null))
    {
      // RESULT_OK without an Intent reports onResponse(null), so listeners must accept a null
      // result.
      notifyResult(null);
      result = true;
    }
    return result;
  }

  public interface OnHeaderClickListener
  {
    void onHeaderClick();
  }
  
  /**
   * onResponse carries a login error, or null as above; onUpdated marks the end of the post-login
   * category refresh, successful or not.
   */
  public interface OnLoginResultListener
  {
    void onResponse(BaseResponse result);

    void onUpdated();
  }

  /**
   * Caches the child views of one inflated panel. Both layouts must provide every id looked up in
   * buildView, because the fields are used without null checks.
   */
  static class ViewHolder
  {
    ViewGroup container;
    ImageView mailButton;
    ImageView okButton;
    ImageView vkButton;
    ViewGroup loginRow;
    ImageView loginIcon;
    TextView titleText;
    ImageView closeIcon;

    private ViewHolder()
    {
    }
  }
}
