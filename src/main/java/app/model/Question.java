/*
 * Plain holder for one quiz row: the question text, four option strings and the answer string that
 * the options are compared against.
 */
package app.model;

public class Question {

    public String question;
    public String optionOne;
    public String optionTwo;
    public String optionThree;
    public String optionFour;
    public String answer;
}
