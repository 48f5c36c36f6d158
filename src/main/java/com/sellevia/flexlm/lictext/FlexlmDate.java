/*
 * Represents a license date either as a permanent flag or as a GregorianCalendar at midnight of
 * one day, built from a packed int or from dd-mmm-yyyy text. The text constructor validates each
 * part in turn and throws FlexlmLicenseElementException on the first bad one. A permanent date
 * never gets a calendar, so accessors and comparisons check isPermanent before touching gc.
 * isPast, isFuture and daysUntilExpiration compare gc with the current clock, and toString and
 * toZeroYearString write the date back in license form.
 */
package com.sellevia.flexlm.lictext;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmLicenseElementException;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 * <p>This class is responsible for creating a single "date structure"
 * in the FLEXlm world.  A FlexlmDate can be in the PERMANENT state,
 * or else it has an expiration date, which could be in the past,
 * present, or future.
 * </p>
 */
public class FlexlmDate implements FlexlmConstants
{
    /**
     * The index in this table is the zero-based Calendar month. It is used both to parse the month
     * token and to print it.
     */
    private static final String months[] = {"jan",
                                            "feb",
                                            "mar",
                                            "apr",
                                            "may",
                                            "jun",
                                            "jul",
                                            "aug",
                                            "sep",
                                            "oct",
                                            "nov",
                                            "dec"};
    /**
     * Upper bound for the day in each month, with 29 for February in every year. Only the day's
     * upper limit is checked against this table.
     */
    private static final int daysPerMonth[] = {31,
                                               29,
                                               31,
                                               30,
                                               31,
                                               30,
                                               31,
                                               31,
                                               30,
                                               31,
                                               30,
                                               31};

    /**
     * Left null for permanent dates, so any code reading it has to rule out isPermanent first.
     */
    private GregorianCalendar gc;
    boolean isPermanent;

    /**
     * Constructs the expiration date from a packed binary integer.
     * @param dateInt a packed date with the year-1900 in the leftmost 7 bits,
     * the zero-based month number in the next 4 bits, and the day of the month in
     * the rightmost 5 bits.
     */
    public FlexlmDate(int dateInt)
    {
        // Unpacks bits 9-15 as years after 1900, bits 5-8 as the zero-based month and bits 0-4 as
        // the day. For example, 53839 is (105<<9)|(2<<5)|15, which gives 15-mar-2005. The 7-bit
        // year field tops out at 2027, and isPermanent stays false.
        gc = new GregorianCalendar(
            ((dateInt >> 9) & 0x7F) + 1900,
            ((dateInt >> 5) & 0x0F),
            ((dateInt >> 0) & 0x1F));
    }

    /**
     * Constructs the expiration date from the date as it appears on the FEATURE or INCREMENT line,
     * "dd-mmm-yyyy", or it could be "permanent", a special case.  A zero year, '0',
     * is treated as permanent; other two digit years are taken as 19yy.
     * @param expDate a Java String in either dd-mmm-yyyy or permanent format.
     * @throws FlexlmLicenseElementException if the string does not meet the specification.
     */
    public FlexlmDate(String expDate)
        throws FlexlmLicenseElementException
    {
        // The permanent check ignores case and returns before any parsing, leaving gc null.
        if (expDate.equalsIgnoreCase("permanent"))
        {
            isPermanent = true;
            return;
        }
        isPermanent = false;

        // We're not dealing with a keyword here.
        StringTokenizer expirationDateTokenizer = new StringTokenizer(expDate, "-");
        // Splitting on '-' must give exactly three tokens, so "15-mar" or "15-mar-2005-x" fail
        // here.
        if (expirationDateTokenizer.countTokens() != 3)
        {
            throw (new FlexlmLicenseElementException(
                LM_BADDATE, 4011, null, 0, null, null));
        }
        else
        {
            // We have three tokens; that's good.  They should be dd, mmm, yyyy.  Check the day.
            int exp_day = 0;
            try
            {
                exp_day = Integer.parseInt(expirationDateTokenizer.nextToken());
            }
            catch (NumberFormatException nfe)
            {
                throw (new FlexlmLicenseElementException(
                    LM_BADDATE, 4012, null, 0, null, null));
            }
            if (exp_day < 1)
            {
                throw (new FlexlmLicenseElementException(
                    LM_BADDATE, 4013, null, 0, null, null));
            }
            else
            {
                // First validate the month.
                String monthString = expirationDateTokenizer.nextToken();
                int thisMonth = -1;
                for (int i = 0; i < months.length; i++)
                {
                    if (monthString.equalsIgnoreCase(months[i]))
                    {
                        thisMonth = i;
                        break;
                    }
                }
                if (thisMonth == -1)
                {
                    throw (new FlexlmLicenseElementException(
                        LM_BADDATE, 4014, null, 0, null, null));
                }
                // The day limit is checked only after the month is known. For example, 31-apr-2005
                // fails because April's entry is 30.
                if (exp_day > daysPerMonth[thisMonth])
                {
                    throw (new FlexlmLicenseElementException(
                        LM_BADDATE, 4015, null, 0, null, null));
                }
                else
                {
                    int thisYear = 0;
                    try
                    {
                        thisYear = Integer.parseInt(expirationDateTokenizer.nextToken());
                    }
                    catch (NumberFormatException nfe)
                    {
                        throw (new FlexlmLicenseElementException(
                            LM_BADDATE, 4016, null, 0, null, null));
                    }
                    if (thisYear < 0)
                    {
                        throw (new FlexlmLicenseElementException(
                            LM_BADDATE, 4017, null, 0, null, null));
                    }
                    else
                    {
                        // This makes 1-jan-0 parse as permanent, matching what toZeroYearString
                        // writes. As examples of the scaling below, 5-jun-99 becomes 5-jun-1999,
                        // while a year of 2005 is used as given.
                        if (thisYear == 0)
                        {
                            // A year of 0 is treated as permanent.
                            isPermanent = true;
                        }
                        else
                        {
                            if (thisYear < 100)
                            {
                                // Have to scale to 4 digits.
                                thisYear += 1900;
                            }
                        }

                        // We now have validated the three components, even though some of them have
                        // been used as ints, and some as Strings.
                        if (!isPermanent)
                        {
                            gc = new GregorianCalendar(thisYear, thisMonth, exp_day);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true if we're in the past.
     */
    public boolean isPast()
    {
        if (isPermanent)
        {
            // Permanent dates are never past.
            return false;
        }

        // Today is truncated to midnight, the same time of day as gc. On the expiry day itself now
        // equals gc, so the date is not yet past.
        Calendar now = new GregorianCalendar();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        return (now.after(gc));
    }

    /**
     * Returns true if we're in the future.
     */
    public boolean isFuture()
    {
        if (isPermanent)
        {
            // Permanent dates are never in the future.
            return (false);
        }

        // With both values at midnight, a date is future only when its day is strictly after
        // today. On the expiry day both isPast and isFuture return false.
        Calendar now = new GregorianCalendar();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        return (now.before(gc));
    }

    /**
     * Return true if we are after the argument.
     */
    public boolean after(FlexlmDate fd)
    {
        // This is a strict comparison of the underlying calendars, so equal dates give false in
        // both directions. Neither this date nor the argument may be permanent, since gc is null
        // then.
        return (gc.after(fd.getCalendar()));
    }

    /**
     * Returns the date.
     * @return an int that is the date of the month.
     */
    public int getDay()
    {
        if (isPermanent)
        {
            return (1);
        }
        return (gc.get(Calendar.DATE));
    }

    /**
     * Returns the month.
     * @return String containing a lower case month.
     */
    public String getMonth()
    {
        if (isPermanent)
        {
            // Permanent eq. 1-jan-0000
            return ("jan");
        }
        return (months[gc.get(Calendar.MONTH)]);
    }

    /**
     * Returns the year.
     * @return int with the full year value 2000, 2001 etc.
     */
    public int getYear()
    {
        if (isPermanent)
        {
            // Permanent eq. 1-jan-0000
            return (0);
        }
        return (gc.get(Calendar.YEAR));
    }

    /**
     * Returns number of days until expiration.  The time is 23:59:59
     * on the day of expiration for comparison purposes.
     */
    public int daysUntilExpiration()
    {
        if (isPermanent)
        {
            return (-3650000); // yeah, 10,000 years.
        }
        // Past dates return a fixed negative value before any arithmetic, so callers only learn
        // that the date has passed.
        if (isPast())
        {
            return (-10); // anything less than 0 is fine.
        }
        Calendar today = new GregorianCalendar();
        long todayLong = today.getTime().getTime();
        GregorianCalendar exp = (GregorianCalendar)gc.clone();
        // Expiry is pushed to 23:59:59 on its day and compared with the current time, and the
        // division truncates. For example, at 10:00 on the expiry day the gap is about 14 hours,
        // giving 0; at 10:00 the day before it is about 38 hours, giving 1.
        exp.set(Calendar.HOUR_OF_DAY, 23);
        exp.set(Calendar.MINUTE, 59);
        exp.set(Calendar.SECOND, 59);
        today.set(Calendar.MILLISECOND, 0);
        long expLong = exp.getTime().getTime();

        // Milliseconds per day.
        long mspd = 1000L * 60L * 60L * 24L;
        return ((int)((expLong - todayLong) / mspd));
    }

    /**
     * Accessor.  Returns the Calendar object.
     * @return the Calendar object.
     */
    public Calendar getCalendar() {return (gc);}

    /**
     * <p>This method determines whether this is the same expiration date as the
     * passed expiration date.
     * </p>
     * @param o The other FlexlmDate to match.
     * @return true if a match.
     */
    public boolean equals(Object o)
    {
        FlexlmDate thatFlexlmDate = (FlexlmDate)o;
        if (thatFlexlmDate == null)
        {
            return (false);
        }
        else
        {
            // A permanent date equals only another permanent date. Two dated values compare with
            // GregorianCalendar.equals, which weighs calendar settings as well as the instant.
            if (isPermanent || thatFlexlmDate.isPermanent)
            {
                return (isPermanent && thatFlexlmDate.isPermanent);
            }
            return (gc.equals(thatFlexlmDate.getCalendar()));
        }
    }

    /**
     * <p>This method creates a String representation of this FlexlmDate.
     * </p>
     * @return String containing the String representation of the date.
     */
    public String toString()
    {
        if (isPermanent)
        {
            return ("permanent");
        }
        // The day is printed without padding and the month in lower case, e.g. 5-mar-2005, which
        // the String constructor can parse back.
        return (gc.get(Calendar.DAY_OF_MONTH) +
                "-" +
                months[gc.get(Calendar.MONTH)] +
                "-" +
                gc.get(Calendar.YEAR));
    }

    /**
     * <p>This method creates a String representation of this FlexlmDate, but
     * if the FlexlmDate is PERMANENT, then returns a String representation
     * of "1-jan-0".
     * </p>
     * @return String containing the String representation of the date.
     */
    public String toZeroYearString()
    {
        // Relies on toString returning exactly "permanent" for permanent dates. It swaps in the
        // zero-year form, which the String constructor also reads as permanent.
        String po = toString();
        if (po.equals("permanent"))
        {
            return ("1-jan-0");
        }
        return (po);
    }
}
