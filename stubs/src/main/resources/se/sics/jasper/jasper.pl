% Stand-in for SICStus Prolog behind se.sics.jasper: the driver that the stub's SICStus class runs
% in a swipl child process, and the SICStus clpfd names mapped onto SWI-Prolog's library(clpfd).
%
% Commands arrive on standard input, one term each; each gets one reply line on standard output.
%   query(G)   run G once, keeping its bindings     -> true | false | error(E)
%   open(G)    open a query on G                    -> true; then, at that query's level:
%   next       its next solution                    -> true | false
%   cut        keep the current solution, drop the alternatives, end the query -> true
%   close      undo all since the query was opened, end the query -> true
%   value(T)   T as it stands now                   -> the term
%   parse(S)   check that S reads as a term          -> true | error(E)
%   load(F)    consult F                            -> true | error(E)
% Java's variables are '$v'(N); each stands for one Prolog variable, kept in a backtrackable
% global, so a variable made inside a query is undone with it.

:- use_module(library(clpfd)).
:- use_module(library(assoc)).
:- initialization(main, main).

main :-
    empty_assoc(Vars),
    b_setval(jasper_vars, Vars),
    top.

top :-
    commands(End),
    reply(error(no_open_query(End))),
    top.

reply(T) :- format(user_output, "~q.~n", [T]), flush_output(user_output).

commands(End) :-
    read_term(user_input, Command, []),
    (   Command == end_of_file
    ->  halt
    ;   command(Command, End)
    ).

command(next, next) :- !.
command(cut, cut) :- !.
command(close, close) :- !.
command(query(G0), End) :- !,
    resolve(G0, G),
    catch(( once(G) -> reply(true) ; reply(false) ), E, reply(error(E))),
    commands(End).
command(open(G0), End) :- !,
    resolve(G0, G),
    reply(true),
    open_query(G),
    commands(End).
command(value(T0), End) :- !,
    resolve(T0, T),
    reply(T),
    commands(End).
command(parse(S), End) :- !,
    catch(( term_string(_, S), reply(true) ), E, reply(error(E))),
    commands(End).
command(load(F), End) :- !,
    catch(( consult(F), reply(true) ), E, reply(error(E))),
    commands(End).
command(C, End) :-
    reply(error(unknown_command(C))),
    commands(End).

% Ends when the query is closed (all undone) or cut (its solution kept).
open_query(G) :-
    commands(End),
    (   End == next
    ->  (   solve(G, Last), Last == cut -> true ; true )
    ;   true
    ),
    reply(true).

% Last is how the query ended after its last solution: cut or close.
solve(G, Last) :-
    (   catch(G, E, (print_message(error, E), fail)),
        reply(true),
        commands(End),
        End \== next
    ->  Last = End
    ;   reply(false),
        exhausted(Last)
    ).

exhausted(Last) :-
    commands(End),
    (   End == next
    ->  reply(false),
        exhausted(Last)
    ;   Last = End
    ).

resolve(T, T) :- var(T), !.
resolve('$v'(N), V) :- integer(N), !,
    b_getval(jasper_vars, Vars0),
    (   get_assoc(N, Vars0, V0)
    ->  V = V0
    ;   put_assoc(N, Vars0, V, Vars),
        b_setval(jasper_vars, Vars)
    ).
resolve(T0, T) :- compound(T0), !,
    compound_name_arguments(T0, F, As0),
    maplist(resolve, As0, As),
    compound_name_arguments(T, F, As).
resolve(T, T).

% SICStus names on SWI's clpfd.
all_different(Vs, _Options) :- all_different(Vs).

cumulative(Starts, Durations, Resources, Limit, _Options) :-
    maplist(task, Starts, Durations, Resources, Tasks),
    % SWI's cumulative/2 takes an integer limit: with a variable one it is posted once that is set.
    when(ground(Limit), cumulative(Tasks, [limit(Limit)])).

task(S, D, R, task(S, D, E, R, _)) :- E #= S + D.

disjoint2(Rectangles, _Options) :- disjoint2(Rectangles).
