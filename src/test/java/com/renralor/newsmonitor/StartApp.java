package com.renralor.newsmonitor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the service stand-in on 127.0.0.1, the launcher activity under
 * Robolectric pointed at it, the texts of the first screen printed and its picture written to
 * target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends Harness {
	@Test
	public void start() throws Exception {
		System.out.println("Service stand-in: " + service.serviceUrl());
		View screen = launch().getWindow().getDecorView();
		// the welcome logo covers the screen for two seconds, then fades out
		waitFor(() -> screen.findViewById(R.id.login_welcome_logo).getVisibility() == View.GONE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// its fade has ended; Robolectric's software drawing would still paint the ended animation's view
		screen.findViewById(R.id.login_welcome_logo).clearAnimation();
		print(screen);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static void print(View view) {
		if (!view.isShown())
			return;
		if (view instanceof EditText)
			System.out.println("[" + ((EditText) view).getHint() + "]");
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
