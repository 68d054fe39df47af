/*
 * Estimates reading time for a PDF book from per-page character counts, as the text already read
 * and the text still left. The counts come from the Radaee Document or from the string
 * GetSizeTextOnPage returns, so they can be saved and restored. SetTime sums the characters around
 * the position, sets the speed, then writes both totals to two TextViews as h:mm or mm:ss.
 */
package com.dravalin.vbookz_pdf.ui.book.utils;

import android.widget.TextView;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;

import java.util.ArrayList;

public class BookTimeUtils {
    /**
     * Seconds per character at the two ends of the speed range; each calculate method interpolates
     * between them with (1 - readSpeed).
     */
    private double MIN_CHAR_READING_TIME=0.04;
    private double MAX_CHAR_READING_TIME=0.094;
    private ArrayList<Integer> sizeTextOnPage = null;
    /**
     * At 0 each character costs MAX_CHAR_READING_TIME, at 1 MIN_CHAR_READING_TIME.
     */
    private float readSpeed = 0;
    private String stringSizeTextOnPage = "";

    public BookTimeUtils(Document document)
    {
        sizeTextOnPage =  new ArrayList<Integer>();
        for(int i=0;i<document.GetPageCount();i++) {
            Page page = document.GetPage(i);
            page.ObjsStart();
            sizeTextOnPage.add(page.ObjsGetCharCount());
            page.Close();
        }

    }

    // parses a list in the form produced by GetSizeTextOnPage(), e.g. "[12, 34]"
    public BookTimeUtils(String sizeTextOnPage)
    {
        // Drops the first and last characters, the brackets, then splits on the comma-space
        // separator toString uses; "[]" leaves one empty token, which Integer.parseInt rejects.
        stringSizeTextOnPage = sizeTextOnPage.substring(1,sizeTextOnPage.length()-1);
        stringSizeTextOnPage.replace("[","");
        stringSizeTextOnPage.replace("]","");
        String [] arrayS = stringSizeTextOnPage.split(", ");
        this.sizeTextOnPage = new ArrayList<>(arrayS.length);
        for(int i=0;i<arrayS.length;i++)
            this.sizeTextOnPage.add(Integer.parseInt( arrayS[i] ));

    }

    public void SetReadSpeed(float speed)
    {
        // Example: speed 250 gives readSpeed 0, so each character takes 0.094 s.
        this.readSpeed = 250 - speed;

    }
    public float GetSizeTextPre(int currentPosition,int currentPage)
    {
        float sizePreText = 0;
        for(int i=0;i < currentPage; i++)
            sizePreText += (float) sizeTextOnPage.get(i);

        // With counts [100, 200, 300], page 1 and position 50, this gives 100 + 50 = 150.
        return  sizePreText + (float )currentPosition;
    }
    public float GetSizeTextPost(int currentPosition, int currentPage)
    {
        float  sizePostText = 0;
        if(currentPage < sizeTextOnPage.size() - 1 ) {
            for (int i = currentPage + 1; i < sizeTextOnPage.size(); i++) {
                sizePostText += (float) sizeTextOnPage.get(i);
            }
        }
        // The same example gives 200 - 50 + 300 = 450; the loop runs only when a later page
        // exists.
        return  (float )sizeTextOnPage.get(currentPage) + sizePostText - (float )currentPosition;
    }
    private  String calculateTimeForOffsetInMinutes ( float offset ) {
        float readingTime = (float)(MIN_CHAR_READING_TIME + (MAX_CHAR_READING_TIME - MIN_CHAR_READING_TIME) * (1 - readSpeed) );
        // Seconds are dropped; 1000 characters at 0.094 s is 94 s, shown as 0:01.
        int hours = (int) (offset*readingTime) / 3600;
        int minutes = (int) (offset*readingTime) %3600/60;


        return minutes/10 == 0 ? String.format("%d:0%d",Math.abs(hours),Math.abs(minutes)) : String.format("%d:%d",Math.abs(hours),Math.abs(minutes)) ;
    }

    private  String calculateTimeForOffset ( float offset ) {
        float readingTime = (float)(MIN_CHAR_READING_TIME + (MAX_CHAR_READING_TIME - MIN_CHAR_READING_TIME) * (1 - readSpeed) );
        // Hours are discarded by %3600, leaving mm:ss; 94 s gives 01:34.
        int minutes = (int) (offset*readingTime) %3600/60;
        int seconds =  (int) (offset*readingTime) %3600%60;

        return minutes/10 == 0 && seconds/10 == 0 ? String.format("0%d:0%d",Math.abs(minutes),Math.abs(seconds)) :
                (minutes/10 == 0 ? (String.format("0%d:%d",Math.abs(minutes),Math.abs(seconds))) :
                        (( seconds/10 == 0)? (String.format("%d:0%d",Math.abs(minutes),Math.abs(seconds))):
                                (String.format("%d:%d",Math.abs(minutes),Math.abs(seconds))))) ;
    }
    public boolean isTimeLessThanMinute(float offset)
    {
        float readingTime = (float)(MIN_CHAR_READING_TIME + (MAX_CHAR_READING_TIME - MIN_CHAR_READING_TIME) * (1 - readSpeed) );
        // Only the minutes within the hour are tested, so 3630 s gives minute 0.
        int minute = (int) (offset *readingTime) % 3600 / 60;
        if(minute < 1 ) return true; else return false;

    }
    public void SetTime(int currentPage,int currentPosition, float speed, TextView preText, TextView postText)
    {

        float sizePostText = GetSizeTextPost(currentPosition,currentPage);
        float sizeTextPre = GetSizeTextPre(currentPosition,currentPage);
        // Must run before any formatting, since every calculate method reads readSpeed.
        SetReadSpeed(speed);
        // On the last page isTimeLessThanMinute on the remaining text picks the format; other
        // pages always use h:mm.
        if(currentPage == sizeTextOnPage.size() - 1)
        {
            if(isTimeLessThanMinute(sizePostText)) {
                preText.setText(calculateTimeForOffsetInMinutes(sizeTextPre));
                postText.setText(calculateTimeForOffsetInMinutes(sizePostText));
            }else
            {
                preText.setText(calculateTimeForOffset(sizeTextPre));
                postText.setText(calculateTimeForOffset(sizePostText));
            }
        }
        else
        {
            preText.setText(calculateTimeForOffsetInMinutes(sizeTextPre));
            postText.setText(calculateTimeForOffsetInMinutes(sizePostText));
        }


    }



    /**
     * The "[a, b]" text here is the form the String constructor parses back.
     */
    public String GetSizeTextOnPage() {
        if(sizeTextOnPage == null)
            return  null;
        else
            return sizeTextOnPage.toString();
    }


}
