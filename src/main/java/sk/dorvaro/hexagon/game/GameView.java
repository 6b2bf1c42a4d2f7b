package sk.dorvaro.hexagon.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GameView extends View {
	public class GameThread extends Thread {
		public void restoreSavedGame() {}
		public void saveState() {}
		public void pauseGame() {}
		public void resumeGame() {}
		public void setState(int state) {}
		public int getCurrentLevel() { return 0; }
		public void tiltLeft(double step) {}
		public void tiltRight(double step) {}
	}
	private GameThread thread = new GameThread();
	public GameView(Context context, AttributeSet attrs) { super(context, attrs); }
	public void loadLevels(byte[] levels, int startingLevel, int gameSet) {}
	public GameThread getThread() { return thread; }
	public void release() {}
}
