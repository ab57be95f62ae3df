/*
 * Base activity shared by the app's screens. It bundles a progress dialog, toolbar and
 * collapsing-header helpers, readers for three intent extras under fixed keys, keyboard hiding,
 * required-field validation and image display. The validation methods are static so that other
 * screens can reuse them with their own context, and thin instance wrappers pass this activity.
 * The toolbar helpers expect the layout to contain a view with the id toolbar.
 */
package com.lanvalor.autoventa.UI.Share;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanvalor.autoventa.General.UtilsGeneral;
import com.lanvalor.autoventa.R;

public class ArpaActivity extends AppCompatActivity {

	protected ArpaProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Subclasses can use this dialog once super.onCreate has run; onStop dismisses it.
		progressDialog = new ArpaProgressDialog(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismissing on stop keeps a progress dialog from staying open after the activity leaves
		// the screen.
		if(progressDialog != null){
			progressDialog.dismissProgress();
		}
	}

	protected void showToolBar(String title, boolean navigationIcon){
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// A null title leaves the toolbar's current title unchanged.
		if (null != title){
			toolbar.setTitle(title);
		}
		if(navigationIcon) {
			toolbar.setNavigationIcon(R.drawable.arpa_logo_transparente);
		}
		setSupportActionBar(toolbar);
	}

	public void setToolbar(Toolbar toolbar) {
		// Any existing action bar is hidden before the given toolbar replaces it.
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}
		setSupportActionBar(toolbar);
	}

	public void setTitle(String title){
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (null != title){
			toolbar.setTitle(title);
		}
	}
	
	protected void showGuardado(){
		new ArpaUIMessage(this).showMessage(getString(R.string.actualizado));
	}

    // Clave del id recibido en los extras del intent
    private static final String extraKey = "extraKeyStr";

    /**
     * Returns null when the intent carries no extras or no string under the id key. The other two
     * getters follow the same rule with their own keys.
     */
    protected String getExtraId() {

        String string = null;

        Bundle extras = getIntent().getExtras();
        // `extras` seran `null` si no se pasaron parametros
        if (extras != null) {
           string = extras.getString(extraKey);
        }

        return string;
    }

    //String de Data
    private static final String extraDataStr = "extraDataStr";

    // Getters de datos
    protected String getExtraStr() {
        String string = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            string = extras.getString(extraDataStr);
        }
        return string;
    }

    //Objeto de Data
    private static final String extraDataObject = "extraDataObject";

    // Getters de datos
    protected Object getExtraObject() {
        Object object = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getSerializable returns null when the key is absent. The caller must cast the result
            // to the expected type.
            object = extras.getSerializable(extraDataObject);
        }
        return object;
    }

	protected void setupHeader(CollapsingToolbarLayout collapsingToolbarLayout, AppBarLayout appBarLayout, Toolbar toolbar) {

		setToolbar(toolbar);

		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

				Drawable upArrow = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_keyboard_arrow_left_white_36dp, null);

				// verticalOffset runs from 0 when the header is expanded to minus the scroll range
				// when it is collapsed. Example: with a range of 400 the threshold is -200, so an
				// offset of -250 tints the back arrow with the primary color, while -100 tints it
				// white.
				if (verticalOffset < - appBarLayout.getTotalScrollRange() / 2) {
					upArrow.setColorFilter(ContextCompat.getColor(ArpaActivity.this, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
					getSupportActionBar().setHomeAsUpIndicator(upArrow);
				} else {
					upArrow.setColorFilter(ContextCompat.getColor(ArpaActivity.this, R.color.colorCorporativoWhite), PorterDuff.Mode.SRC_ATOP);
					getSupportActionBar().setHomeAsUpIndicator(upArrow);
					// Up display is switched on only in the white branch; the other branch only
					// swaps the icon.
					getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				}
			}
		});
	}
	
	protected void ocultaTeclado(){
		 // Sets the window's keyboard mode so the keyboard stays hidden, unlike hideSoftKeyBoard,
		 // which closes a keyboard that is already shown.
		 this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	protected void hideSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Nothing happens without a focused view, because its window token is needed to close the
		// keyboard.
		if(imm != null && getCurrentFocus() != null){
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	public static Boolean validaInformacion(Context context, EditText campo){

		// Trimming makes a field that holds only spaces count as empty. On failure the message is
		// shown and focus moves to the field.
		if(campo.getText().toString().trim().isEmpty()){
			new ArpaUIMessage(context).showMessage(context.getString(R.string.falta_informacion));
			campo.requestFocus();
			return false;
		}
		return true;
	}
	
	public static Boolean validaInformacionInteger(Context context, EditText campo){

        // The empty branch falls through to the shared failure path below.
        if(campo == null || (campo.getText().toString().trim().isEmpty())){

        }else{
            try {
                int valor = UtilsGeneral.parseInt(campo.getText().toString());
                // Only values above zero pass. Example: "5" returns true, while "0", "-2" or text
                // that throws NumberFormatException reach the failure message.
                if(valor > 0) return true;
            }catch (NumberFormatException e) {

            }
        }
        new ArpaUIMessage(context).showMessage(context.getString(R.string.falta_informacion));
        campo.requestFocus();
        return false;
	}
	
	protected Boolean validaInformacion(EditText campo){
		
		return ArpaActivity.validaInformacion(this, campo);
		
	}
	
	protected Boolean validaInformacionInteger(EditText campo){
		
		return ArpaActivity.validaInformacionInteger(this, campo);
		
	}
	
	protected void showFotoConUri(Uri foto, ImageView imageView){

        // A null Uri clears the image rather than keeping the previous one.
        if(foto != null){
            imageView.setImageURI(foto);
        }else{
            imageView.setImageBitmap(null);
        }
	 }
}
