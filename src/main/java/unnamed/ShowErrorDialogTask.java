/*
 * Shows dialog 16 on the NewKeyListener's activity when run, catching any exception that
 * showDialog throws.
 */
package unnamed;

final class ShowErrorDialogTask implements Runnable
{
   private NewKeyListener holder;

   ShowErrorDialogTask(NewKeyListener holder)
   {
      this.holder = holder;
   }

   public final void run()
   {
      try
      {
         holder.activity.showDialog(16);
      }
      catch (Exception x)
      {

      }
   }
}
