/*
 * Runnable base whose run() is empty and does not invoke execute().
 */
package unnamed;

public abstract class BaseTask implements Runnable {

    public abstract void execute();

    @Override
    public void run() {
    }
}
