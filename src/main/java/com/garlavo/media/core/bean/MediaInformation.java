/*
 * Holds a media source string and a numeric source type, and builds a text form of them once, then
 * caches it.
 */
package com.garlavo.media.core.bean;

public class MediaInformation
{
    public String dataSource;

    public int dataSourceType;

    private String mString;

    /**
     * Uses type 0, which toString renders as "unknown".
     */
    public MediaInformation(String dataSource)
    {
        this(dataSource, 0);
    }

    public MediaInformation(String dataSource, int dataSourceType)
    {
        this.dataSourceType = dataSourceType;
        this.dataSource = dataSource;
    }

    @Override
    public String toString()
    {
        // The text is built once and cached, so later changes to dataSource or dataSourceType do
        // not show up. For example, dataSource "a.mp4" with type 2 gives "url= 'a.mp4'
        // type='live'".
        if (mString == null)
        {
            synchronized (this)
            {
                if (mString == null)
                {
                    StringBuffer sb = new StringBuffer();
                    sb.append("url= '");
                    if (dataSource != null)
                    {
                        sb.append(dataSource);
                    }
                    else
                    {
                        sb.append("null");
                    }
                    sb.append("'");

                    sb.append(" type='");
                    // Type 1 maps to "normal" and 2 to "live"; every other value, including the
                    // default 0, maps to "unknown".
                    switch (dataSourceType)
                    {
                        case 1:
                        {
                            sb.append("normal");
                            break;
                        }
                        case 2:
                            sb.append("live");
                            break;
                        default:
                            sb.append("unknown");
                            break;
                    }
                    sb.append("'");
                    mString = sb.toString();
                }
            }
        }

        return mString;
    }
}
