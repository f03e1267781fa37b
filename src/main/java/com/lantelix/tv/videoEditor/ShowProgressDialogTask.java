/*
 * Runs on the UI thread to set the message on the activity's progress dialog and show it. Any
 * exception is printed rather than thrown, so a failure to show the dialog does not crash the UI
 * thread.
 */
package com.lantelix.tv.videoEditor;

class ShowProgressDialogTask implements Runnable {

        final UpdateProgressTask task;

        ShowProgressDialogTask(UpdateProgressTask counterAsyncTask) {
            this.task = counterAsyncTask;
        }

        @Override
        public void run() {
           try
           {
               task.callback.activity.progressDialog.setMessage("Please wait..");
               task.callback.activity.progressDialog.show();
           }catch (Exception ed)
           {
               ed.printStackTrace();
           }
        }
    }
