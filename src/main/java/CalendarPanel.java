/*
 * Shows a month calendar: month and year drop-downs sit above a 7x7 grid of weekday headers and
 * day cells, with marked dates, today and a selected day coloured. Each constructor records the
 * date, builds the controls once with buildLayout, and fills the grid with refreshDays. After
 * that, setDateAndRefresh changes the date and redraws the same cells. The month field is
 * zero-based, while marked keys and getDateKey use year*10000 + month*100 + day with a one-based
 * month. The choice listeners and every SelectableLabel are handed this panel.
 */
import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.SystemColor;
import java.util.Calendar;
import java.util.GregorianCalendar;

final class CalendarPanel extends Panel
{

    int year;
    int month;
    int day;
    /**
     * Day number read back from the selected cell at the end of refreshDays; getDateKey reports
     * it.
     */
    int selectedDay;
    /**
     * Keys of the form year*10000 + month*100 + day with a one-based month; null marks nothing.
     */
    int markedDates[] = null;
    /**
     * Six week rows of seven cells; day k of the month sits at row (offset+k-1)/7, column
     * (offset+k-1)%7.
     */
    SelectableLabel dayCells[][];
    SelectableLabel todayCell;
    SelectableLabel selectedCell;
    /**
     * Blank cells before day 1: 0 when the month starts on a Sunday, 6 when it starts on a
     * Saturday.
     */
    int firstWeekdayOffset;
    Calendar calendar;
    /**
     * Captured once at construction; refreshDays compares the shown month against these values,
     * not the clock at refresh time.
     */
    final int currentYear;
    final int currentMonth;
    SelectableLabel weekdayHeaders[];
    Choice monthChoice;
    Choice yearChoice;
    final Color headerColor = new Color(92, 178, 238);
    final Color markedColor = new Color(255, 135, 139);
    final Color todayColor = new Color(136, 237, 124);
    /**
     * February's 28 is raised to 29 in refreshDays for leap years.
     */
    static final int daysInMonth[] = {
        31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 
        30, 31
    };

    CalendarPanel(int markedDates[])
    {
        firstWeekdayOffset = 0;
        calendar = new GregorianCalendar();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        weekdayHeaders = new SelectableLabel[7];
        this.markedDates = markedDates;
        setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        buildLayout();
        refreshDays();
    }

    /**
     * month is zero-based here; refreshDays throws for anything outside 0-11.
     */
    CalendarPanel(int year, int month, int day, int markedDates[])
    {
        firstWeekdayOffset = 0;
        calendar = new GregorianCalendar();
        currentYear = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH);
        weekdayHeaders = new SelectableLabel[7];
        this.markedDates = markedDates;
        setDate(year, month, day);
        buildLayout();
        refreshDays();
    }

    /**
     * Sets fields only and draws nothing; the constructors follow it with buildLayout and
     * refreshDays.
     */
    private void setDate(int year, int month, int day)
    {
        this.year = year;
        this.month = month;
        this.day = day;
        selectedDay = day;
    }

    private void buildLayout()
    {
        setLayout(new BorderLayout());
        Panel panel = new Panel();
        String monthNames[] = {
            "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", 
            "November", "December"
        };
        panel.add(monthChoice = new Choice());
        for(int i = 0; i < monthNames.length; i++)
        {
            monthChoice.add(monthNames[i]);
        }

        monthChoice.select(month);
        monthChoice.addItemListener(new MonthChoiceListener(this));
        panel.add(yearChoice = new Choice());
        int j;
        // Ten entries, from year-5 through year+4, built around the starting year.
        for(j = year - 5; j < year + 5; j++)
        {
            yearChoice.addItem(Integer.toString(j));
        }

        yearChoice.select(Integer.toString(year));
        yearChoice.addItemListener(new YearChoiceListener(this));
        add("North", panel);
        Panel panel1 = new Panel();
        // One header row plus six week rows, enough for a 31-day month that starts on a Saturday
        // (6 + 31 = 37 cells).
        panel1.setLayout(new GridLayout(7, 7));
        dayCells = new SelectableLabel[6][7];
        panel1.add(weekdayHeaders[0] = new SelectableLabel(this, "Sun", markedColor, false));
        panel1.add(weekdayHeaders[1] = new SelectableLabel(this, "Mon", headerColor, false));
        panel1.add(weekdayHeaders[2] = new SelectableLabel(this, "Tue", headerColor, false));
        panel1.add(weekdayHeaders[3] = new SelectableLabel(this, "Wed", headerColor, false));
        panel1.add(weekdayHeaders[4] = new SelectableLabel(this, "Thu", headerColor, false));
        panel1.add(weekdayHeaders[5] = new SelectableLabel(this, "Fri", headerColor, false));
        panel1.add(weekdayHeaders[6] = new SelectableLabel(this, "Sat", headerColor, false));
        for(j = 0; j < 6; j++)
        {
            for(int k = 0; k < 7; k++)
            {
                panel1.add(dayCells[j][k] = new SelectableLabel(this, "", Color.black, true));
            }

        }

        add("Center", panel1);
    }

    /**
     * The month is one-based; refreshDays passes month + 1. A null array marks nothing.
     */
    boolean isMarked(int year, int month, int day)
    {
        // For example, year 2010, month 3 and day 7 give key 20100307.
        int key = year * 10000 + month * 100 + day;
        if(markedDates == null)
        {
            return false;
        }
        for(int i1 = 0; i1 < markedDates.length; i1++)
        {
            if(markedDates[i1] == key)
            {
                return true;
            }
        }

        return false;
    }

    void refreshDays()
    {
        // Checked before daysInMonth is indexed, so a bad month fails with this message rather
        // than an array index error.
        if(month < 0 || month > 11)
        {
            throw new IllegalArgumentException("Month " + month + " bad, must be 0-11");
        }
        // The old highlight is cleared first, so no cell from the previous month stays selected or
        // coloured as today.
        clearHighlight();
        calendar = new GregorianCalendar(year, month, day);
        // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives the number of leading blanks; a
        // month starting on a Wednesday gives 3.
        firstWeekdayOffset = new GregorianCalendar(year, month, 1).get(Calendar.DAY_OF_WEEK) - 1;
        int days = daysInMonth[month];
        if(isLeapYear(calendar.get(Calendar.YEAR)) && month == 1)
        {
            days++;
        }
        for(int j = 0; j < firstWeekdayOffset; j++)
        {
            SelectableLabel cell = dayCells[0][j];
            cell.setText("");
            cell.setBackground(SystemColor.window);
        }

        SelectableLabel firstDayCell = null;
        SelectableLabel lastDayCell = null;
        for(int k = 1; k <= days; k++)
        {
            // For example, offset 3 and day 10 give index 12, which is row 1, column 5.
            SelectableLabel cell = dayCells[(firstWeekdayOffset + k - 1) / 7][(firstWeekdayOffset + k - 1) % 7];
            // The first and last filled cells are kept for the selection fallback used in months
            // other than the current one.
            if(firstDayCell == null)
            {
                firstDayCell = cell;
            }
            lastDayCell = cell;
            cell.setText(Integer.toString(k));
            // month + 1 converts to the one-based month used in marked keys.
            if(isMarked(year, month + 1, k))
            {
                cell.setBackground(markedColor);
            } else
            {
                cell.setBackground(SystemColor.window);
            }
        }

        // Cells after the last day, up to 42 (6 x 7), are blanked so that no numbers remain from a
        // longer month shown earlier.
        for(int l = firstWeekdayOffset + days; l < 42; l++)
        {
            SelectableLabel cell = dayCells[l / 7][l % 7];
            cell.setText("");
            cell.setBackground(SystemColor.window);
        }

        // Only the current month and year show today; there, day is selected and today's cell is
        // coloured.
        if(currentYear == year && month == currentMonth)
        {
            highlightDay(day);
        } else
        {
            todayCell = null;
            SelectableLabel selected = firstDayCell;
            // Past months select their last day and future months their first.
            if(year < currentYear || year == currentYear && month < currentMonth)
            {
                selected = lastDayCell;
            }
            selected.setSelected(true);
            if(selectedCell != null)
            {
                selectedCell.setSelected(false);
            }
            selectedCell = selected;
        }
        // selectedDay comes from the chosen cell's text, so in other months it is the fallback
        // day, not the day field.
        selectedDay = Integer.parseInt(selectedCell.getText());
    }

    boolean isLeapYear(int year)
    {
        // Gregorian rule: 1900 fails because it is divisible by 100 but not by 400, while 2000
        // passes.
        return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
    }

    /**
     * Unlike setDate, this leaves selectedDay for refreshDays to reset from the selected cell.
     */
    void setDateAndRefresh(int year, int month, int day)
    {
        this.year = year;
        this.month = month;
        this.day = day;
        refreshDays();
    }

    /**
     * Returns today's cell to black and unselects both cells, leaving selectedCell null.
     */
    private void clearHighlight()
    {
        if(todayCell != null)
        {
            todayCell.setForeground(Color.black);
            todayCell.setSelected(false);
        }
        if(selectedCell != null)
        {
            selectedCell.setSelected(false);
            selectedCell = null;
        }
    }

    /**
     * Marks today's cell in todayColor and selects dayToSelect; a non-positive dayToSelect sets day to today.
     */
    void highlightDay(int dayToSelect)
    {
        // today is read from the clock, so its cell index is only meaningful when the shown month
        // is the current one, which is how refreshDays calls this.
        int today = (new GregorianCalendar()).get(Calendar.DAY_OF_MONTH);
        if(dayToSelect <= 0)
        {
            day = today;
        } else
        {
            day = dayToSelect;
        }
        // When dayToSelect is today, one cell is both the today cell and the selected cell.
        if(today == dayToSelect)
        {
            todayCell = selectedCell = dayCells[(firstWeekdayOffset + dayToSelect - 1) / 7][(firstWeekdayOffset + dayToSelect - 1) % 7];
            selectedCell.setForeground(todayColor);
            selectedCell.setSelected(true);
        } else
        {
            // Today's cell is coloured but not selected; the selection goes to dayToSelect's cell,
            // shown in black.
            todayCell = dayCells[(firstWeekdayOffset + today - 1) / 7][(firstWeekdayOffset + today - 1) % 7];
            todayCell.setForeground(todayColor);
            selectedCell = dayCells[(firstWeekdayOffset + dayToSelect - 1) / 7][(firstWeekdayOffset + dayToSelect - 1) % 7];
            selectedCell.setForeground(Color.black);
            selectedCell.setSelected(true);
        }
    }

    /**
     * For example, year 2010, month field 2 and selectedDay 7 give 20100307, matching isMarked
     * keys.
     */
    int getDateKey()
    {
        return year * 10000 + (month + 1) * 100 + selectedDay;
    }
}
