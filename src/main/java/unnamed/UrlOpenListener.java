/*
 * Deletes the file whose URL is the page view's current entry, after removing that entry from the
 * list. On any failure it shows text string 27 and stops; on success it closes the dialog screen's
 * page.
 */
package unnamed;

import com.pelbelor.camplus.CamPlus;
import com.pelbelor.pia.EventNode;

import java.io.IOException;

import javax.microedition.io.Connector;

final class UrlOpenListener extends EventNode
{
  private final PageView pageView;

  UrlOpenListener(PageInfoDialog parent, PageView pageView)
  { this.pageView  = pageView;
  }

  public final void handleEvent(EventNode sender, Object arg)
  { FileConnection2 file = null;

    try
    { String url = (String) pageView.getPages().elementAt(pageView.index);
      pageView.getPages().removeElementAt(pageView.index);

      file = FileConnection2.open(url, Connector.READ_WRITE);

      if(file.delete() == false)
        throw new IOException();
    }
    catch(Throwable e)
    { CamPlus.showMessage(Str.get(27));
      return;
    }
    finally
    { if(file != null)
        file.close();
    }

    // Reached only when the file was deleted.
    SoftkeyScreen.getDialogScreen().showPage(null);
  }
}
