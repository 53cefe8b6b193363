/*
 * Callback that receives a task once it finishes loading.
 */
package unnamed;

public interface LoadListener {
    void onTaskFinished(Selectable task);
}
