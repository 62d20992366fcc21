package unnamed;

/**
 * Paints the canvas at once from a thread of its own, so the loading text shows while the game
 * thread is busy loading.
 */
public final class AssetLoader extends Thread {
    private GameCanvas canvas;

    public AssetLoader(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        this.canvas.repaint();
        this.canvas.serviceRepaints();
    }
}
