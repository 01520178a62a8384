package tmpi7;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RenderI7Test {
	@Test
	public void render() throws Exception {
		int[] ids = {R.layout.dialog_payment_prompt, R.layout.activity_order_cancel};
		String[] names = {"pay", "cancel"};
		for (int i = 0; i < ids.length; i++) {
			View v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(ids[i], null);
			if (i == 0) {
				((TextView) v.findViewById(R.id.tvTotalCost)).setText("69.0元");
				((TextView) v.findViewById(R.id.tvCostDetails)).setText("车费64.0元+高速费5.0元");
			} else {
				android.widget.ListView lv = v.findViewById(R.id.lvOrderCancelReasonOption);
				java.util.List<com.jallarex.callbus_ryujo.model.CancelReasonModel> l = new com.google.gson.Gson().fromJson("[{\"id\":1,\"cause\":\"行程有变，不需要用车了\"},{\"id\":2,\"cause\":\"等待时间太长\"}]", new com.google.gson.reflect.TypeToken<java.util.List<com.jallarex.callbus_ryujo.model.CancelReasonModel>>(){}.getType());
				lv.setAdapter(new com.jallarex.callbus_ryujo.control.adapter.OrderCancelOptionAdapter(RuntimeEnvironment.getApplication(), l));
			}
			v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, 720, 1280);
			v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, 720, 1280);
			Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			c.drawColor(Color.WHITE);
			v.draw(c);
			try (FileOutputStream out = new FileOutputStream("/tmp/i7-" + names[i] + ".png")) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
