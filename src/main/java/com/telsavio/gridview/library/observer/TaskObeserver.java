/*
 * Keeps a map from string keys to BaseAsyncTask instances and lets callers query them by AsyncTask
 * status or cancel them all. As a java.util.Observable it notifies registered observers, with no
 * argument, when a task is added or the whole map is replaced; removal sends no notification. The
 * status queries share one filter that walks the keys in HashMap order, so result lists have no
 * defined order.
 */
package com.telsavio.gridview.library.observer;

import android.os.AsyncTask;

import com.telsavio.gridview.library.task.BaseAsyncTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;

public class TaskObeserver extends Observable {

    /**
     * getTasks returns this same map, so edits made through it bypass notification.
     */
    private HashMap<String, BaseAsyncTask> tasks;

    public TaskObeserver() {
        tasks = new HashMap<>();
    }

    public HashMap<String, BaseAsyncTask> getTasks() {
        return tasks;
    }

    public void setTasks(HashMap<String, BaseAsyncTask> tasks) {
        this.tasks = tasks;
        setChanged();
        notifyObservers();
    }

    public BaseAsyncTask getTask(String key) {
        return tasks.get(key);
    }

    /**
     * An existing key is overwritten, and observers are notified either way.
     */
    public void addTask(String key, BaseAsyncTask task) {
        tasks.put(key, task);
        setChanged();
        notifyObservers();
    }

    public void removeTask(String key) {
        if (tasks.containsKey(key))
            tasks.remove(key);
    }

    public int numberOfTasks() {
        return tasks.size();
    }

    /**
     * Only this query passes true, limiting results to tasks whose isWaitTaskFinish is true.
     */
    public List<BaseAsyncTask> getAllPendingOrRunningTasks() {
        return getAllTasksInStatus(true, AsyncTask.Status.PENDING, AsyncTask.Status.RUNNING);
    }

    public List<BaseAsyncTask> getAllPendingTasks() {
        return getAllTasksInStatus(false, AsyncTask.Status.PENDING);
    }

    public List<BaseAsyncTask> getAllRunningTasks() {
        return getAllTasksInStatus(false, AsyncTask.Status.RUNNING);
    }

    public List<BaseAsyncTask> getAllFinishedTasks() {
        return getAllTasksInStatus(false, AsyncTask.Status.FINISHED);
    }

    private List<BaseAsyncTask> getAllTasksInStatus(boolean skipTasksWithoutWaitFinish, AsyncTask.Status ... status) {
        List<BaseAsyncTask> allPendingOrRunningTasks = new ArrayList<>();
        Collection<String> keys = tasks.keySet();
        for (String key : keys) {
            // Each task is added at most once, because the break stops the inner loop after its
            // status matches one requested status.
            if (!skipTasksWithoutWaitFinish || tasks.get(key).isWaitTaskFinish()) {
                for (AsyncTask.Status stat : status)
                    if (tasks.get(key).getStatus() == stat) {
                        allPendingOrRunningTasks.add(tasks.get(key));
                        break;
                    }
            }
        }
        return allPendingOrRunningTasks;
    }

    public boolean taskIsRunningOrPending(String key) {
        // A key mapped to null counts as neither running nor pending.
        return tasks.containsKey(key) && tasks.get(key) != null &&
                (tasks.get(key).getStatus() == AsyncTask.Status.RUNNING || tasks.get(key).getStatus() == AsyncTask.Status.PENDING);
    }

    /**
     * cancel(true) may interrupt a running background thread; tasks already cancelled are skipped,
     * and every task stays in the map.
     */
    public void stopAllTasks() {
        Collection<String> keys = tasks.keySet();
        for (String key : keys) {
            if (!tasks.get(key).isCancelled())
                tasks.get(key).cancel(true);
        }
    }

}
