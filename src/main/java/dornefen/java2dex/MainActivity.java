/*
 * Start screen that shows the main layout and opens either the terminal screen or the compile
 * screen, depending on which of two buttons was tapped.
 */
package dornefen.java2dex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import dornefen.java2dex.ui.activity.CompileActivity;
import dornefen.java2dex.ui.activity.TerminalActivity;
import dornefen.utilib.utils.Aide;

public class MainActivity extends AppCompatActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Aide.tryDebug(this);
	}

	public void onClick(View view) {
		// Only the two button ids start an activity; a click from any other view falls through the
		// switch and does nothing.
		switch(view.getId()){
			case R.id.buttonRun:
				startActivity(new Intent(this, TerminalActivity.class));
				break;
			case R.id.buttonCompile:
				startActivity(new Intent(this, CompileActivity.class));
				break;
		}
	}
}
