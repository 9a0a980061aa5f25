/*
 * Keeps the pages currently open, in the order added and unique by name. Each page remembers when
 * it was added and whether the app went to background while it was shown.
 */
package com.garlavo.android.tracking.qos;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

class PageManager
{
  private List<Page> pages;

  public PageManager()
  {
    this.pages = new ArrayList<Page>();
  }

  public Page get(int index)
  {
    return pages.get(index);
  }

  public void addPage(Page page)
  {
    if (!contains(page))
    {
      pages.add(page);
    }
  }

  public Page removePage(String pageName)
  {
    for (int i = 0; i < pages.size(); i++)
    {
      Page page = pages.get(i);
      if (page.name.equals(pageName))
      {
        return pages.remove(i); // remove when page exist.
      }
    }
    return null;
  }

  public int size()
  {
    return pages.size();
  }

  public boolean contains(Page page)
  {
    // Page.equals already compares by name, so the loop repeats that check; a duplicate name
    // counts as present.
    if (!pages.contains(page))
    {
      for (Page tempPage : pages)
      {
        if (tempPage.name.equals(page.name)) return true;
      }
      return false;
    }
    else
    {
      return true;
    }
  }

  public static class Page
  {
    public final String name;
    public final String category;
    private boolean isBackground = false;
    private long pageTime;

    public Page(String name, String category)
    {
      this.name = name;
      this.category = category;
      this.pageTime = SystemClock.uptimeMillis();
    }

    public void setBackground(boolean isBackground)
    {
      this.isBackground = isBackground;
    }

    public boolean isBackground()
    {
      return this.isBackground;
    }

    public long getPageDuration()
    {
      // Integer division floors to whole seconds: a page added at uptime 10,000 ms and read at
      // 14,999 ms gives 4. Uptime does not advance during deep sleep.
      return (SystemClock.uptimeMillis() - pageTime) / 1000;
    }

    @Override
    public boolean equals(Object o)
    {
      return o != null && o instanceof Page ? name.equals(((Page) o).name) : super.equals(o);
    }

    @Override
    public int hashCode()
    {
      return name.hashCode();
    }

    @Override
    public String toString()
    {
      return name + " [" + pageTime + "]";
    }
  }
}
