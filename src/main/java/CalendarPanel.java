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
    int selectedDay;
    int markedDates[] = null;
    SelectableLabel dayCells[][];
    SelectableLabel previousSelectedCell;
    SelectableLabel selectedCell;
    /**
     * Column of the first day of the month, 0 for Sunday through 6 for Saturday.
     */
    int firstWeekdayOffset;
    Calendar calendar;
    /**
     * Current year and month are captured once at construction and decide which month shows today.
     */
    final int currentYear;
    final int currentMonth;
    SelectableLabel todayCell;
    SelectableLabel weekdayHeaders[];
    Choice monthChoice;
    Choice yearChoice;
    final Color weekendColor = new Color(92, 178, 238);
    final Color markedColor = new Color(255, 135, 139);
    final Color todayColor = new Color(136, 237, 124);
    /**
     * February is listed as 28 days; refreshDays adds one in leap years.
     */
    static final int daysInMonth[] = {
        31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 
        30, 31
    };

    CalendarPanel(int ai[])
    {
        firstWeekdayOffset = 0;
        calendar = new GregorianCalendar();
        // Calendar fields 1, 2 and 5 are YEAR, zero-based MONTH and DAY_OF_MONTH.
        currentYear = calendar.get(1);
        currentMonth = calendar.get(2);
        weekdayHeaders = new SelectableLabel[7];
        markedDates = ai;
        setDate(calendar.get(1), calendar.get(2), calendar.get(5));
        buildLayout();
        refreshDays();
    }

    /**
     * Month j is zero-based here; refreshDays throws for anything outside 0-11.
     */
    CalendarPanel(int i, int j, int k, int ai[])
    {
        firstWeekdayOffset = 0;
        calendar = new GregorianCalendar();
        currentYear = calendar.get(1);
        currentMonth = calendar.get(2);
        weekdayHeaders = new SelectableLabel[7];
        markedDates = ai;
        setDate(i, j, k);
        buildLayout();
        refreshDays();
    }

    private void setDate(int i, int j, int k)
    {
        year = i;
        month = j;
        day = k;
        selectedDay = k;
    }

    private void buildLayout()
    {
        setLayout(new BorderLayout());
        Panel panel = new Panel();
        String as[] = {
            "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", 
            "November", "December"
        };
        panel.add(monthChoice = new Choice());
        for(int i = 0; i < as.length; i++)
        {
            monthChoice.add(as[i]);
        }

        monthChoice.select(month);
        monthChoice.addItemListener(new MonthChoiceListener(this));
        panel.add(yearChoice = new Choice());
        int j;
        // The year choice lists year-5 through year+4, ten entries, so the starting year can
        // always be selected.
        for(j = year - 5; j < year + 5; j++)
        {
            yearChoice.addItem(Integer.toString(j));
        }

        yearChoice.select(Integer.toString(year));
        yearChoice.addItemListener(new YearChoiceListener(this));
        add("North", panel);
        Panel panel1 = new Panel();
        // Seven rows: one of weekday headers, then six rows of seven day cells, 42 cells in all.
        panel1.setLayout(new GridLayout(7, 7));
        dayCells = new SelectableLabel[6][7];
        panel1.add(weekdayHeaders[0] = new SelectableLabel(this, "Sun", markedColor, false));
        panel1.add(weekdayHeaders[1] = new SelectableLabel(this, "Mon", weekendColor, false));
        panel1.add(weekdayHeaders[2] = new SelectableLabel(this, "Tue", weekendColor, false));
        panel1.add(weekdayHeaders[3] = new SelectableLabel(this, "Wed", weekendColor, false));
        panel1.add(weekdayHeaders[4] = new SelectableLabel(this, "Thu", weekendColor, false));
        panel1.add(weekdayHeaders[5] = new SelectableLabel(this, "Fri", weekendColor, false));
        panel1.add(weekdayHeaders[6] = new SelectableLabel(this, "Sat", weekendColor, false));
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
     * The month j is one-based; refreshDays passes month + 1. A null array marks nothing.
     */
    boolean isMarked(int i, int j, int k)
    {
        int l = i * 10000 + j * 100 + k;
        if(markedDates == null)
        {
            return false;
        }
        for(int i1 = 0; i1 < markedDates.length; i1++)
        {
            if(markedDates[i1] == l)
            {
                return true;
            }
        }

        return false;
    }

    void refreshDays()
    {
        // Month is checked before any cell is touched, so a bad value leaves the grid unchanged.
        if(month < 0 || month > 11)
        {
            throw new IllegalArgumentException("Month " + month + " bad, must be 0-11");
        }
        // Clears the old today colour and selection so they do not carry over into another month.
        clearHighlight();
        calendar = new GregorianCalendar(year, month, day);
        // DAY_OF_WEEK is 1 for Sunday, so subtracting 1 gives the column under the "Sun" header.
        firstWeekdayOffset = new GregorianCalendar(year, month, 1).get(7) - 1;
        int i = daysInMonth[month];
        // February gets 29 days under the Gregorian rule: divisible by 4 and not by 100, or by
        // 400.
        if(isLeapYear(calendar.get(1)) && month == 1)
        {
            i++;
        }
        for(int j = 0; j < firstWeekdayOffset; j++)
        {
            SelectableLabel selectablelabel = dayCells[0][j];
            selectablelabel.setText("");
            selectablelabel.setBackground(SystemColor.window);
        }

        SelectableLabel selectablelabel1 = null;
        SelectableLabel selectablelabel2 = null;
        for(int k = 1; k <= i; k++)
        {
            // Day k goes to cell index offset + k - 1; with offset 3, day 10 is index 12, row 1,
            // column 5.
            SelectableLabel selectablelabel3 = dayCells[(firstWeekdayOffset + k - 1) / 7][(firstWeekdayOffset + k - 1) % 7];
            if(selectablelabel1 == null)
            {
                selectablelabel1 = selectablelabel3;
            }
            selectablelabel2 = selectablelabel3;
            selectablelabel3.setText(Integer.toString(k));
            if(isMarked(year, month + 1, k))
            {
                selectablelabel3.setBackground(markedColor);
            } else
            {
                selectablelabel3.setBackground(SystemColor.window);
            }
        }

        // Cells after the last day are blanked up to 42; the largest case, offset 6 plus 31 days,
        // ends at 37.
        for(int l = firstWeekdayOffset + i; l < 42; l++)
        {
            SelectableLabel selectablelabel4 = dayCells[l / 7][l % 7];
            selectablelabel4.setText("");
            selectablelabel4.setBackground(SystemColor.window);
        }

        // In the current month the stored day is highlighted; later months select day 1, earlier
        // months their last day.
        if(currentYear == year && month == currentMonth)
        {
            highlightDay(day);
        } else
        {
            previousSelectedCell = null;
            SelectableLabel selectablelabel5 = selectablelabel1;
            if(year < currentYear || year == currentYear && month < currentMonth)
            {
                selectablelabel5 = selectablelabel2;
            }
            selectablelabel5.setSelected(true);
            if(selectedCell != null)
            {
                selectedCell.setSelected(false);
            }
            selectedCell = selectablelabel5;
        }
        // selectedDay is read back from the selected cell's text, so it always names a day shown
        // in the grid.
        selectedDay = Integer.parseInt(selectedCell.getText());
    }

    boolean isLeapYear(int i)
    {
        return i % 4 == 0 && i % 100 != 0 || i % 400 == 0;
    }

    void setDateAndRefresh(int i, int j, int k)
    {
        year = i;
        month = j;
        day = k;
        refreshDays();
    }

    private void clearHighlight()
    {
        if(previousSelectedCell != null)
        {
            previousSelectedCell.setForeground(Color.black);
            previousSelectedCell.setSelected(false);
        }
        if(selectedCell != null)
        {
            selectedCell.setSelected(false);
            selectedCell = null;
        }
    }

    /**
     * Marks today's cell in todayColor and selects day i; a non-positive i sets day to today.
     */
    void highlightDay(int i)
    {
        int j = (new GregorianCalendar()).get(5);
        if(i <= 0)
        {
            day = j;
        } else
        {
            day = i;
        }
        // When i is today, one cell is both the today cell and the selected cell.
        if(j == i)
        {
            previousSelectedCell = selectedCell = dayCells[(firstWeekdayOffset + i - 1) / 7][(firstWeekdayOffset + i - 1) % 7];
            selectedCell.setForeground(todayColor);
            selectedCell.setSelected(true);
        } else
        {
            previousSelectedCell = dayCells[(firstWeekdayOffset + j - 1) / 7][(firstWeekdayOffset + j - 1) % 7];
            previousSelectedCell.setForeground(todayColor);
            selectedCell = dayCells[(firstWeekdayOffset + i - 1) / 7][(firstWeekdayOffset + i - 1) % 7];
            selectedCell.setForeground(Color.black);
            selectedCell.setSelected(true);
        }
    }

    /**
     * Month is stored zero-based, so it gets 1 added; month index 2 and day 7 add 307 to
     * year*10000.
     */
    int getDateKey()
    {
        return year * 10000 + (month + 1) * 100 + selectedDay;
    }
}
