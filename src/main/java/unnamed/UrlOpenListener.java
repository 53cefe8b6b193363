package unnamed;

import com.pelbelor.camplus.CamPlus;
import com.pelbelor.pia.EventNode;

import java.io.IOException;

final class UrlOpenListener extends EventNode
{
  private final PageView pageView;

  UrlOpenListener(PageInfoDialog parent, PageView hrefDialog)
  { pageView  = hrefDialog;
  }

  public final void handleEvent(EventNode sender, Object arg)
  { FileConnection2 file = null;

    try
    { String url = (String) pageView.getPages().elementAt(pageView.index);
      pageView.getPages().removeElementAt(pageView.index);

      file = FileConnection2.open(url, 3);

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

    // Reached only when the file was created.
    SoftkeyScreen.getDialogScreen().showPage((Widget) null);
  }
}
